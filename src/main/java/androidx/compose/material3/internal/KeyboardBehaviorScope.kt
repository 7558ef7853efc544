/*
 * Shows the tooltip with PreventUserInput priority while focused, and dismisses it when visible
 * without focus, leaving a hidden, unfocused tooltip alone.
 */
package androidx.compose.material3.internal

import androidx.compose.foundation.MutatePriority
import androidx.compose.material3.TooltipState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.keyboardBehavior(state: TooltipState, focusState: FocusState) {
    if (focusState.isFocused) {
        state.show(MutatePriority.PreventUserInput)
    }
    if (state.isVisible && !focusState.isFocused) {
        state.dismiss()
    }
}
