/*
 * Runs as a suspending lambda whose CoroutineScope argument goes unused; all of its work is a
 * single collect call on the presenter's flow.
 */
package ru.dalretra.mobile.presentation.view.plugin.accountimport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportPresenter
import unnamed.NavigationCollector
import unnamed.RouterNavigator

/** Collects the presenter's flow, handing each value to the navigation stack. */
internal class PluginAccountImportNavigationPluginAccountImportNavigationClosure3x1(
  private val viewModel: AccountImportPresenter,
  private val navStack: RouterNavigator,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Collecting a flow suspends until the flow completes or the coroutine is cancelled, so this
    // invoke stays suspended while the flow is active.
    viewModel.flow.collect(NavigationCollector(navStack, 0))
  }
}
