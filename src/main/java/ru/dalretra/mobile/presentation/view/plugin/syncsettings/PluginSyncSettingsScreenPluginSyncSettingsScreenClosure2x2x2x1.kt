/*
 * A no-argument callback that sends a SyncSettingsAction carrying code 0 through dispatch, not
 * execute.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.SyncSettingsAction
import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenPluginSyncSettingsScreenClosure2x2x2x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    // The view model is both the receiver of dispatch and the first argument of the action.
    with(holder.viewModel) {
      dispatch(SyncSettingsAction(this, 0))
    }
  }
}
