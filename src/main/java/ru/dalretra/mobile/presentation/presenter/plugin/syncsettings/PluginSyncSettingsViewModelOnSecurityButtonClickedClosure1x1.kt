/*
 * Suspending block that opens the security route for a plugin. It pairs the settings' API with
 * their version in a version-info object and executes a security command through the current view
 * state's router.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope

import unnamed.ApiVersionInfo
import unnamed.PluginSyncSettings
import unnamed.RouteErrorHandler
import unnamed.SecurityRouterCommand

internal class PluginSyncSettingsViewModelOnSecurityButtonClickedClosure1x1(
    private val viewModel: PluginSyncSettingsViewModel,
    private val settings: PluginSyncSettings
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null version is replaced by 0, so the command always receives a non-null version.
        viewModel.viewState().router.executor.execute(
            SecurityRouterCommand(ApiVersionInfo(settings.api, settings.version ?: 0), 1),
            RouteErrorHandler(20)
        )
    }
}
