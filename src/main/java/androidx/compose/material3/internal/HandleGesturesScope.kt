/*
 * Opens an awaitPointerEventScope and hands the tooltip state and coroutine scope to pointerLoop,
 * which runs until cancelled.
 */
package androidx.compose.material3.internal

import androidx.compose.material3.TooltipState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

internal suspend fun PointerInputScope.handleGestures(state: TooltipState, scope: CoroutineScope) {
    awaitPointerEventScope {
        pointerLoop(scope, state)
    }
}
