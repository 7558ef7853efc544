/*
 * Runs as a suspend block in a coroutine scope to show the state's message in a snackbar, then
 * reports its dismissal through the listener.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CoroutineScope
import unnamed.ErrorListener
import unnamed.UserCredentialsListener
import unnamed.UserCredentialsState

// Shows the error message and tells the listener once the snackbar has been dismissed.
internal class UserCredentialsScreenUserCredentialsScreenClosure6x1(
    private val state: UserCredentialsState?,
    private val snackbarHostState: SnackbarHostState,
    private val listener: UserCredentialsListener?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null state or a null message ends the block before any snackbar is shown.
        if (state == null) return
        val message: String = state.message ?: return
        // showSnackbar suspends until the snackbar closes; only a Dismissed result with a non-null
        // listener is reported back.
        if (snackbarHostState.showSnackbar(message) == SnackbarResult.Dismissed && listener != null) {
            (listener as ErrorListener).viewModel.onErrorDismissed()
        }
    }
}
