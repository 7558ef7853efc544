/*
 * A no-argument callback that sends a PresenterAction with code 0 to dispatch.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import unnamed.PresenterAction
import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenSettingsViewClosure3x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    // The view model is the receiver and is also passed into the action.
    with(holder.viewModel) {
      dispatch(PresenterAction(this, 0))
    }
  }
}
