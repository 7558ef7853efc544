/*
 * A no-argument callback that builds a ConnectionSettingsCommand carrying the presenter itself and
 * passes it straight back to that same presenter's execute method.
 */
package ru.dalretra.mobile.presentation.view.plugin.connectionsettings

import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.ConnectionSettingsCommand
import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.ConnectionSettingsPresenter

internal class PluginConnectionNavigationPluginConnectionSettingsStrategyClosure1x1x1(
  private val presenter: ConnectionSettingsPresenter,
) : () -> Unit {
  override fun invoke() {
    presenter.execute(ConnectionSettingsCommand(presenter, 1))
  }
}
