/*
 * Suspending block that saves settings after the sync-account check changes. It passes the
 * prepared settings object to the interactor unchanged.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope

import unnamed.PluginSyncSettings

internal class PluginSyncSettingsViewModelOnSyncAccountCheckChangedClosure1x1(
    private val viewModel: PluginSyncSettingsViewModel,
    private val updatedSettings: PluginSyncSettings
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The settings were fixed when the block was created, so later edits to them are not
        // picked up.
        viewModel.interactor.updateSettings(updatedSettings)
    }
}
