/*
 * Shows the snackbar message from the form state, if there is one, and then calls
 * onSnackbarDismissed.
 */
package ru.dalretra.mobile.presentation.view.auth.enterloginandpassword

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.auth.AuthFormState

internal class AuthEnterLoginAndPasswordScreenAuthEnterLoginAndPasswordScreenClosure14x1(
    private val state: AuthFormState?,
    private val snackbarHostState: SnackbarHostState,
    private val onSnackbarDismissed: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the state or its message is null, the call returns without showing anything and
        // without calling the callback.
        val message = state?.snackbarMessage ?: return
        snackbarHostState.showSnackbar(message)
        // showSnackbar suspends until the snackbar is gone, so this callback runs only after it
        // has left the screen.
        onSnackbarDismissed()
    }
}
