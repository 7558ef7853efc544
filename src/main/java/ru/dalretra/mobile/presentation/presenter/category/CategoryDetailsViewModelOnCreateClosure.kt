/*
 * Suspend block that resolves parentId through the view model and then sends a LoadStateAction
 * carrying the captured title and income and expense flags.
 */
package ru.dalretra.mobile.presentation.presenter.category

import kotlinx.coroutines.CoroutineScope
import unnamed.LoadStateAction

internal class CategoryDetailsViewModelOnCreateClosure(
    private val viewModel: CategoryDetailsViewModel,
    private val parentId: String?,
    private val title: String?,
    private val isIncome: Boolean,
    private val isExpense: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The lookup finishes before the action is built, so both parent values in the action come
        // from this pair.
        val parentInfo = viewModel.fetchCategoryIdAndTitle(parentId)
        viewModel.sendAction(
            LoadStateAction(
                viewModel,
                title,
                parentInfo.first,
                parentInfo.second,
                isIncome,
                isExpense
            )
        )
    }
}
