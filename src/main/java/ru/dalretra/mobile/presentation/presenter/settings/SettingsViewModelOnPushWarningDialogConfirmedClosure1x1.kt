/*
 * After the push warning dialog is confirmed, opens the system notification listener settings
 * screen through the navigator's launcher and registers a view model callback for the result.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import unnamed.AndroidSettingsNavigator

internal class SettingsViewModelOnPushWarningDialogConfirmedClosure1x1(
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val shouldOnPinIntercept = viewModel.router
        val authentication = SettingsViewModelCallback(viewModel, 5)
        val authenticationListener = shouldOnPinIntercept.navigator as AndroidSettingsNavigator
        // The callback is assigned before launch so it is in place when the settings screen
        // returns.
        authenticationListener.onNotificationListenerSettingsResult = authentication
        authenticationListener.notificationListenerSettingsLauncher.launch(
            Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
        )
    }
}
