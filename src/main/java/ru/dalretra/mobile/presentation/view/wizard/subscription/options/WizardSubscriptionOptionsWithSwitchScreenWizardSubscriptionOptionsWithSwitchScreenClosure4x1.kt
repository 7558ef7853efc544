/*
 * Displays an optional message in a snackbar and then emits Finish through the navigation
 * callback; no message means no snackbar and no navigation.
 */
package ru.dalretra.mobile.presentation.view.wizard.subscription.options

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import unnamed.NavigationEvent

internal class WizardSubscriptionOptionsWithSwitchScreenWizardSubscriptionOptionsWithSwitchScreenClosure4x1(
    private val snackbarMessage: String?,
    private val snackbarHostState: SnackbarHostState,
    private val onNavigationEvent: (NavigationEvent) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The let block ties both steps to a non-null message.
        snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            onNavigationEvent(NavigationEvent.Finish)
        }
    }
}
