/*
 * Shows a non-null message in a snackbar, then sends Finish; a null message means both steps are
 * skipped.
 */
package ru.dalretra.mobile.presentation.view.wizard.subscription.free

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.NavigationEvent

internal class WizardSubscriptionFreeScreenWizardSubscriptionFreeScreenClosure4x1(
    private val snackbarMessage: String?,
    private val snackbarHostState: SnackbarHostState,
    private val onNavigationEvent: (NavigationEvent) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            // Reached only after showSnackbar resumes, which happens once the snackbar is
            // dismissed.
            onNavigationEvent(NavigationEvent.Finish)
        }
    }
}
