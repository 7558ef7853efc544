/*
 * Suspending block run on a sync button click that passes the captured settings to the
 * interactor's update.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope

import unnamed.PluginSyncSettings

internal class PluginSyncSettingsViewModelOnSyncButtonClickClosure1x1(
    private val viewModel: PluginSyncSettingsViewModel,
    private val settings: PluginSyncSettings
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception from the update reaches the launching coroutine.
        viewModel.interactor.updateSettings(settings)
    }
}
