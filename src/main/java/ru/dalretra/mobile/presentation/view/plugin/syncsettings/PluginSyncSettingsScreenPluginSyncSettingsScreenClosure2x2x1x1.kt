/*
 * A no-argument callback that sends a SyncSettingsAction carrying code 1 to the view model's
 * dispatch.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.SyncSettingsAction
import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenPluginSyncSettingsScreenClosure2x2x1x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    // Because with makes the view model the receiver, this passed to the action is the model, not
    // the callback object.
    with(holder.viewModel) {
      dispatch(SyncSettingsAction(this, 1))
    }
  }
}
