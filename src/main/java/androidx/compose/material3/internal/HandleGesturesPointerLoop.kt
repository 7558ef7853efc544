/*
 * Runs an endless loop on the Main pass that reacts only to mouse events, launching show on Enter
 * and calling dismiss on Exit, while touch and other pointer types pass through without effect.
 */
package androidx.compose.material3.internal

import androidx.compose.material3.TooltipState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Mouse hover shows the tooltip, leaving the anchor dismisses it.
internal suspend fun AwaitPointerEventScope.pointerLoop(scope: CoroutineScope, state: TooltipState) {
    val main = PointerEventPass.Main
    while (true) {
        val pointerEvent = awaitPointerEvent(main)
        // Only the first change is checked, so the first pointer's type decides how the whole
        // event is handled.
        if (pointerEvent.changes[0].type == PointerType.Mouse) {
            if (pointerEvent.type == PointerEventType.Enter) {
                scope.launch { state.show() }
            } else if (pointerEvent.type == PointerEventType.Exit) {
                state.dismiss()
            }
        }
    }
}
