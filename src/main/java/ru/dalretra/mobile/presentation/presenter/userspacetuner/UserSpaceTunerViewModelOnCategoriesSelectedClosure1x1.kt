/*
 * Runs as a suspend block that resolves the chosen category filter for the report type the
 * presenter derives from the captured state, then posts the result as a selection update.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.UserSpace.CategoryFilterType
import unnamed.CategoryItem
import unnamed.SelectionStateUpdate
import unnamed.UserSpaceTunerState

internal class UserSpaceTunerViewModelOnCategoriesSelectedClosure1x1(
  private val presenter: UserSpaceTunerViewModel,
  private val categoryFilter: Map<CategoryFilterType, Set<CategoryItem>>,
  private val state: UserSpaceTunerState
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // A null result ends the block early, so no update is posted and the state is left unchanged.
    val category =
      presenter.interactor.resolveCategoryFilter(categoryFilter, presenter.reportTypeOf(state)) ?: return
    // The last argument picks which part of the state the update changes.
    presenter.postUpdate(
      SelectionStateUpdate(
        presenter,
        state,
        category,
        4
      )
    )
  }
}
