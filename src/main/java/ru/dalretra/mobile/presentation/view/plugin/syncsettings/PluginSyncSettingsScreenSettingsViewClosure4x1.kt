/*
 * A two-argument callback that passes the key and selection flag unchanged, with the view model,
 * into a SyncSettingsToggleAction sent to execute.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.SyncSettingsToggleAction
import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenSettingsViewClosure4x1(private val holder: SyncSettingsHolder) : (String, Boolean) -> Unit {

  override fun invoke(key: String, selected: Boolean) {
    with(holder.viewModel) {
      execute(SyncSettingsToggleAction(this, key, selected))
    }
  }
}
