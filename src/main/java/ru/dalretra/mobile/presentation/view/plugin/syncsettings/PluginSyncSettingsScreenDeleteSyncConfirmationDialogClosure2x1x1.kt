/*
 * A no-argument callback that wraps the holder's view model and the code 4 in a SyncSettingsAction
 * and hands it to that model's execute.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.SyncSettingsAction
import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenDeleteSyncConfirmationDialogClosure2x1x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    // Inside with, this is the view model, so the action receives the model itself rather than the
    // callback.
    with(holder.viewModel) {
      execute(SyncSettingsAction(this, 4))
    }
  }
}
