/*
 * A no-argument callback that sends an IntAction with 29 to execute, passing no view model into
 * the action.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import unnamed.IntAction
import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenSettingsViewClosure5x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    holder.viewModel.execute(IntAction(29))
  }
}
