/*
 * A no-argument callback that pushes the connection success route onto the navigator's stack, with
 * the state's onDone wrapped in a NavigationAction.
 */
package ru.dalretra.mobile.presentation.view.plugin.connectionsettings.success

import ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings.ConnectionSettingsPresenter
import unnamed.NavRoute
import unnamed.NavigationAction

internal class PluginConnectionSuccessScreenPluginConnectionSuccessScreenClosure2x1(
  private val presenter: ConnectionSettingsPresenter,
) : () -> Unit {
  override fun invoke() {
    // The state is read once, so the navigator and onDone both come from the same state value.
    val state = presenter.state
    state.navigator.stack.push(NavRoute.CONNECTION_SUCCESS, NavigationAction(3, state.onDone))
  }
}
