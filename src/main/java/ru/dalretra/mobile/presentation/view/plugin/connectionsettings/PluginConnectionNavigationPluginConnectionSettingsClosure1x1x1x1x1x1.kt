/*
 * A no-argument callback that sends the sync settings router to the connection settings route,
 * building a new ErrorHandler on every call.
 */
package ru.dalretra.mobile.presentation.view.plugin.connectionsettings

import unnamed.ErrorHandler
import unnamed.NavRoute
import unnamed.SyncSettingsRouter

internal class PluginConnectionNavigationPluginConnectionSettingsClosure1x1x1x1x1x1(
  private val router: SyncSettingsRouter,
) : () -> Unit {
  override fun invoke() {
    router.navigate(NavRoute.CONNECTION_SETTINGS, ErrorHandler(8))
  }
}
