/*
 * Suspend block that loads the category for categoryId through the view model's categoryInteractor
 * and passes the result to sendAction inside a PresenterAction.
 */
package ru.dalretra.mobile.presentation.presenter.category

import kotlinx.coroutines.CoroutineScope
import unnamed.PresenterAction

internal class CategoryDetailsViewModelOnCreateClosure2(
    private val viewModel: CategoryDetailsViewModel,
    private val categoryId: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val category = viewModel.categoryInteractor.getCategory(categoryId)
        viewModel.sendAction(PresenterAction(19, viewModel, category))
    }
}
