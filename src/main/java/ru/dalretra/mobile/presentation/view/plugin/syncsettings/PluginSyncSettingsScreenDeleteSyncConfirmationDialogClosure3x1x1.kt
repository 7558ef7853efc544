/*
 * A no-argument callback that only calls dismiss on the holder supplied at construction.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenDeleteSyncConfirmationDialogClosure3x1x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    holder.dismiss()
  }
}
