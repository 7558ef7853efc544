/*
 * A no-argument callback that forwards to the holder's onAction, which is read at each invocation
 * rather than captured once.
 */
package ru.dalretra.mobile.presentation.view.plugin.syncsettings

import unnamed.SyncSettingsHolder

internal class PluginSyncSettingsScreenPluginSyncSettingsScreenClosure2x1x1(private val holder: SyncSettingsHolder) : () -> Unit {

  override fun invoke() {
    holder.onAction.invoke()
  }
}
