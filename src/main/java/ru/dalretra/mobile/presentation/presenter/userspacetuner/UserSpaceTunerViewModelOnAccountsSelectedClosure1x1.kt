/*
 * Runs as a suspend block on a coroutine scope: it asks the interactor to resolve the chosen
 * account ids, then posts a selection update built from the captured state and that result.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope
import unnamed.SelectionStateUpdate
import unnamed.UserSpaceTunerState

internal class UserSpaceTunerViewModelOnAccountsSelectedClosure1x1(
  private val presenter: UserSpaceTunerViewModel,
  private val accounts: Set<String>,
  private val state: UserSpaceTunerState
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The last argument picks which part of the state the update changes.
    presenter.postUpdate(
      SelectionStateUpdate(
        presenter,
        state,
        presenter.interactor.resolveSelectedAccounts(accounts),
        3
      )
    )
  }
}
