/*
 * A no-argument callback that sends a SyncSettingsAction with code 2 to the view model's dispatch.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.SyncSettingsAction
import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenSettingsViewClosure1x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    // The view model is the receiver here, so it is also the action's first argument.
    with(holder.viewModel) {
      dispatch(SyncSettingsAction(this, 2))
    }
  }
}
