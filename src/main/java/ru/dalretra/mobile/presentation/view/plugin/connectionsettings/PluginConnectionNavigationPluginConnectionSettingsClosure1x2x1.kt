/*
 * Reads the current effect from the connection settings state and pushes one of three RouteStack
 * entries onto the navigator's stack, chosen by the effect's type.
 */
package ru.dalretra.mobile.presentation.view.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import unnamed.ConnectionHelpItem
import unnamed.ConnectionHintItem
import unnamed.ConnectionSettingsItem
import unnamed.ConnectionSettingsScreenState
import unnamed.ErrorHandler
import unnamed.ErrorResult
import unnamed.NavItem
import unnamed.RouteStack
import unnamed.RouterNavigator
import unnamed.SnapshotState
import unnamed.SuccessResult

/**
 * Navigates based on connection flow result.
 * Replaces the local navigation stack when the connection settings state changes.
 */
internal class PluginConnectionNavigationPluginConnectionSettingsClosure1x2x1(
  private val localNavStack: RouterNavigator,
  private val stateDelegate: SnapshotState<ConnectionSettingsScreenState?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // A null state and a null effect both fall through to the final branch, as does any effect
    // that is neither a SuccessResult nor an ErrorResult.
    val result = stateDelegate.value?.effect
    if (result is SuccessResult) {
      localNavStack.stack.push(
        RouteStack(6, arrayOf<NavItem>(ConnectionSettingsItem)),
        ErrorHandler(9))
    } else if (result is ErrorResult) {
      // The error case pushes help and then hint, so it differs from the fallback case only by the
      // added hint item.
      localNavStack.stack.push(
        RouteStack(7, arrayOf<NavItem>(ConnectionHelpItem, ConnectionHintItem)),
        ErrorHandler(10))
    } else {
      localNavStack.stack.push(
        RouteStack(8, arrayOf<NavItem>(ConnectionHelpItem)),
        ErrorHandler(11))
    }
  }
}
