/*
 * After the SMS permission error dialog is confirmed, opens this app's system details settings
 * page through the navigator's launcher and registers a view model callback for the result.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import unnamed.AndroidSettingsNavigator

internal class SettingsViewModelOnSmsPermissionDisabledErrorDialogConfirmedClosure1x1(
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val shouldOnPinIntercept = viewModel.router
        val authentication = SettingsViewModelCallback(viewModel, 6)
        val authenticationListener = shouldOnPinIntercept.navigator as AndroidSettingsNavigator
        // Open this app's system settings page
        val uri = Uri.fromParts("package", authenticationListener.activity.packageName, null)
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data = uri
        // The result callback is set before launch, as in the other settings launchers here.
        authenticationListener.onAppSettingsResult = authentication
        authenticationListener.appSettingsLauncher.launch(intent)
    }
}
