/*
 * Clears the presenter's tag filter, then posts an update marking that filter cleared on the
 * captured state.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope
import unnamed.FilterClearedUpdate
import unnamed.UserSpaceTunerState

internal class UserSpaceTunerViewModelOnClearTagFilterClickClosure1x1(
  private val presenter: UserSpaceTunerViewModel,
  private val state: UserSpaceTunerState
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The field is reset before the update is posted, so the update is never built while the old
    // tag filter is still set.
    presenter.tagFilter = null
    // The last argument picks which filter the update clears.
    presenter.postUpdate(
      FilterClearedUpdate(
        presenter,
        state,
        1
      )
    )
  }
}
