/*
 * A no-argument callback that, each time it runs, asks the navigator to open the account import
 * route with a newly built ErrorHandler.
 */
package ru.dalretra.mobile.presentation.view.plugin.accountimport

import unnamed.ErrorHandler
import unnamed.NavRoute
import unnamed.RouterNavigator

internal class PluginAccountImportNavigationPluginAccountImportNavigationStrategyClosure1x1(
  private val navigator: RouterNavigator,
) : () -> Unit {
  override fun invoke() {
    navigator.navigate(NavRoute.ACCOUNT_IMPORT, ErrorHandler(7))
  }
}
