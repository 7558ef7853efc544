/*
 * Suspending block that saves a settings value built before launch, by handing it to the view
 * model's interactor; the coroutine scope argument is ignored.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope

import unnamed.PluginSyncSettings

internal class PluginSyncSettingsViewModelOnAutoScrapeChangeClosure1x1(
    private val viewModel: PluginSyncSettingsViewModel,
    private val updatedSettings: PluginSyncSettings
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Whatever the interactor's update does on failure propagates to the launching coroutine.
        viewModel.interactor.updateSettings(updatedSettings)
    }
}
