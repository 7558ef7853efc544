/*
 * Suspend block run on a parent change that resolves parentId through the view model and sends a
 * ParentChangedAction built from the two values of the returned pair.
 */
package ru.dalretra.mobile.presentation.presenter.category

import kotlinx.coroutines.CoroutineScope
import unnamed.ParentChangedAction

internal class CategoryDetailsViewModelOnParentChangeClosure(
    private val viewModel: CategoryDetailsViewModel,
    private val parentId: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val parentInfo = viewModel.fetchCategoryIdAndTitle(parentId)
        viewModel.sendAction(
            ParentChangedAction(
                parentInfo.first,
                parentInfo.second,
                0
            )
        )
    }
}
