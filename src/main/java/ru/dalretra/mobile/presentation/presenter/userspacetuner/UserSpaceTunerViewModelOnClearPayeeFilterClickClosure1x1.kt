/*
 * Clears the presenter's payee filter, then posts an update marking that filter cleared on the
 * captured state.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope
import unnamed.FilterClearedUpdate
import unnamed.UserSpaceTunerState

internal class UserSpaceTunerViewModelOnClearPayeeFilterClickClosure1x1(
  private val presenter: UserSpaceTunerViewModel,
  private val state: UserSpaceTunerState
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The field is reset before the update is posted, so the update is never built while the old
    // payee filter is still set.
    presenter.payeeFilter = null
    // The last argument picks which filter the update clears.
    presenter.postUpdate(
      FilterClearedUpdate(
        presenter,
        state,
        0
      )
    )
  }
}
