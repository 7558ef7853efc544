/*
 * Shows the captured state's message in a snackbar and then reports the dismissal through the
 * callback.
 */
package ru.dalretra.mobile.presentation.view.auth.passwordrecovery

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.ResetAccessState

internal class PasswordRecoveryScreenResetAccessScreenClosure1x1(
    private val state: ResetAccessState?,
    private val snackbarHostState: SnackbarHostState,
    private val onSnackbarDismissed: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // A null state or null message returns at once, so no snackbar is shown and the callback
        // is not run.
        val message = state?.message ?: return
        snackbarHostState.showSnackbar(message)
        // showSnackbar suspends until the snackbar goes away, so the callback runs only after
        // that.
        onSnackbarDismissed()
    }
}
