/*
 * Navigates back from the connection settings screen through the result host's navigator, passing
 * the router's onFinish wrapped in a CallbackWrapper.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import unnamed.CallbackWrapper
import unnamed.NavigationAction

internal class PluginConnectionSettingsViewModelOnBackClosure1x2(
    private val viewModel: PluginConnectionSettingsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.viewContext()
        router.resultHost.navigator.navigate(NavigationAction.BACK, CallbackWrapper(3, router.onFinish))
    }
}
