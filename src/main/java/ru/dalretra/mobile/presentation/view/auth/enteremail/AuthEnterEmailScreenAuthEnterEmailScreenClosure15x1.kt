/*
 * Shows the state's snackbar message and, once showSnackbar resumes, reports the dismissal through
 * onSnackbarDismissed.
 */
package ru.dalretra.mobile.presentation.view.auth.enteremail

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.EnterEmailContent

internal class AuthEnterEmailScreenAuthEnterEmailScreenClosure15x1(
    private val state: EnterEmailContent?,
    private val snackbarHostState: SnackbarHostState,
    private val onSnackbarDismissed: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no state or no message it returns without calling the dismissal callback.
        val message = state?.snackbarMessage ?: return
        snackbarHostState.showSnackbar(message)
        onSnackbarDismissed()
    }
}
