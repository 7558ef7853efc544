/*
 * Shows a non-null message in a snackbar and then ends the screen by sending a Finish navigation
 * event; a null message does nothing.
 */
package ru.dalretra.mobile.presentation.view.wizard.subscription.options

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.NavigationEvent

internal class WizardSubscriptionOptionsBasicScreenWizardSubscriptionOptionsBasicScreenClosure4x1(
    private val snackbarMessage: String?,
    private val snackbarHostState: SnackbarHostState,
    private val onNavigationEvent: (NavigationEvent) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            // Sent only after showSnackbar returns, so Finish follows the snackbar's dismissal.
            onNavigationEvent(NavigationEvent.Finish)
        }
    }
}
