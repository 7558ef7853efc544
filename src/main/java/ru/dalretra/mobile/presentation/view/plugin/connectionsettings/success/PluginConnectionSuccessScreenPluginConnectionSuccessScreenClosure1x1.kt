/*
 * A no-argument callback that reads the presenter's state anew on each call and dispatches an
 * IntAction to that state's navigator.
 */
package ru.dalretra.mobile.presentation.view.plugin.connectionsettings.success

import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.ConnectionSettingsPresenter
import unnamed.IntAction
import unnamed.dispatch

internal class PluginConnectionSuccessScreenPluginConnectionSuccessScreenClosure1x1(
  private val presenter: ConnectionSettingsPresenter,
) : () -> Unit {
  override fun invoke() {
    presenter.state.navigator.dispatch(IntAction(21))
  }
}
