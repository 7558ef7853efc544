/*
 * Parameterless callback that asks the sync settings router to navigate with the SYNC_SETTINGS
 * purchase type and a NavigateOptionsBuilder built from 18.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import unnamed.NavigateOptionsBuilder
import unnamed.SubcribePurchaseType
import unnamed.SyncSettingsRouter

internal class PluginSyncSettingsNavigationPluginSyncSettingsClosure1x1x1x1(
    private val receiver: SyncSettingsRouter,
) : () -> Unit {

    override fun invoke() {
        receiver.navigate(SubcribePurchaseType.SYNC_SETTINGS, NavigateOptionsBuilder(18))
    }
}
