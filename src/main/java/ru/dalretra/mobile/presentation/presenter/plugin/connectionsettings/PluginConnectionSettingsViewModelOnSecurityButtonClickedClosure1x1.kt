/*
 * Opens the security screen for the connection's API. It wraps api and apiVersion in an
 * ApiVersionAction inside a SecurityRoute and navigates through navigationHost.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import unnamed.ApiVersionAction
import unnamed.ConnectionSettings
import unnamed.ErrorHandler2
import unnamed.SecurityRoute

internal class PluginConnectionSettingsViewModelOnSecurityButtonClickedClosure1x1(
    private val viewModel: PluginConnectionSettingsViewModel,
    private val settings: ConnectionSettings
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.viewContext()
        // Both values are read when the click runs, from the settings object this closure captured
        // when it was created.
        val api = settings.api
        val apiVersion = settings.apiVersion
        router.navigationHost.navigator.navigate(SecurityRoute(ApiVersionAction(api, apiVersion), 0), ErrorHandler2(14))
    }
}
