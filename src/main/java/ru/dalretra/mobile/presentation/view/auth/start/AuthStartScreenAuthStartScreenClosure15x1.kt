/*
 * Suspend callback that shows the start state's message in a snackbar and then calls
 * onSnackbarDismissed once the snackbar closes.
 */
package ru.dalretra.mobile.presentation.view.auth.start

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.AuthStartState

internal class AuthStartScreenAuthStartScreenClosure15x1(
    private val state: AuthStartState,
    private val snackbarHostState: SnackbarHostState,
    private val onSnackbarDismissed: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null message ends the call at once, so no snackbar is shown and onSnackbarDismissed is
        // not called.
        val message = state.message ?: return
        // showSnackbar suspends until the snackbar is dismissed or times out, so the next line
        // runs only after it has closed. If the coroutine is cancelled first, the callback is
        // skipped.
        snackbarHostState.showSnackbar(message)
        onSnackbarDismissed()
    }
}
