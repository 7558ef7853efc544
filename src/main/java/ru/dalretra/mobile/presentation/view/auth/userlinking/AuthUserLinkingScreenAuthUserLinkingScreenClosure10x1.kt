/*
 * Suspend callback that shows the linking state's message in a snackbar and calls
 * onSnackbarDismissed after the snackbar closes.
 */
package ru.dalretra.mobile.presentation.view.auth.userlinking

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.AuthUserLinkingState

internal class AuthUserLinkingScreenAuthUserLinkingScreenClosure10x1(
    private val state: AuthUserLinkingState?,
    private val snackbarHostState: SnackbarHostState,
    private val onSnackbarDismissed: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If the state or its message is null, the call returns early, so no snackbar is shown and
        // the dismissal callback never runs.
        val message = state?.message ?: return
        snackbarHostState.showSnackbar(message)
        onSnackbarDismissed()
    }
}
