/*
 * Suspend operation that converts the captured state to a category and returns saveCategory's
 * string result, which the operation runner passes on as the error message.
 */
package ru.dalretra.mobile.presentation.presenter.category

import unnamed.CategoryDetailsState

internal class CategoryDetailsViewModelOnSaveClickClosure1x1(
    private val viewModel: CategoryDetailsViewModel,
    private val state: CategoryDetailsState
) : suspend () -> String? {

    override suspend fun invoke(): String? {
        val category = viewModel.toCategory(state)
        return viewModel.categoryInteractor.saveCategory(category)
    }
}
