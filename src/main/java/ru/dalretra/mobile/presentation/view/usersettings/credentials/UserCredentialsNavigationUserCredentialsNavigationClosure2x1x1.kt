/*
 * Handles a navigation result by pushing the screen named in the shared screenOpen state, then
 * tells the view model that navigation is done. The state is read only when a result arrives.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials

import ru.dalretra.mobile.presentation.presenter.usersettings.credentials.UserCredentialsViewModel
import unnamed.AnalyticsScreen
import unnamed.DataSyncingScreen
import unnamed.DestinationFactory
import unnamed.FirstLoginScreen
import unnamed.NavigationConfig
import unnamed.NavigationResult
import unnamed.RouterNavigator
import unnamed.State

// When the PIN code prompt was dismissed, opens the screen that had been requested.
internal class UserCredentialsNavigationUserCredentialsNavigationClosure2x1x1(
    private val navStack: RouterNavigator,
    private val viewModel: UserCredentialsViewModel,
    private val screenOpen: State<ChangeScreen?>,
) : suspend (NavigationResult) -> Unit {
    override suspend fun invoke(result: NavigationResult) {
        // A screen is pushed only for the pinCodeDismissed key with a true value; any other result
        // goes straight to the view-model call.
        if (result.key == "pinCodeDismissed" && result.value) {
            when (screenOpen.value) {
                ChangeScreen.FIRST -> navStack.router.push(DestinationFactory(FirstLoginScreen, 0), NavigationConfig(3))
                ChangeScreen.SECOND -> navStack.router.push(DestinationFactory(DataSyncingScreen, 1), NavigationConfig(4))
                ChangeScreen.THIRD -> navStack.router.push(DestinationFactory(AnalyticsScreen, 2), NavigationConfig(5))
                // If no screen was requested, nothing is pushed.
                null -> Unit
            }
        }
        // This runs after every result, whether or not a screen was pushed.
        viewModel.onAfterNavigation()
    }
}
