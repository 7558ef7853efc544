/*
 * A no-argument callback whose only effect, when invoked, is calling dismiss on the holder it was
 * built with.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenDeleteSyncConfirmationDialogClosure1x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    holder.dismiss()
  }
}
