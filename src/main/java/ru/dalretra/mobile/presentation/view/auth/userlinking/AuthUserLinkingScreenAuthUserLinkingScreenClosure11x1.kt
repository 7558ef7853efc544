/*
 * Suspend effect that clears keyboard focus when a linking state is present and its
 * shouldClearFocus flag is true.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinking

import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import unnamed.AuthUserLinkingState

internal class AuthUserLinkingScreenAuthUserLinkingScreenClosure11x1(
    private val state: AuthUserLinkingState?,
    private val focusManager: FocusManager
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null state or a false flag does nothing. This code never resets the flag.
        if (state != null && state.shouldClearFocus) {
            focusManager.clearFocus()
        }
    }
}
