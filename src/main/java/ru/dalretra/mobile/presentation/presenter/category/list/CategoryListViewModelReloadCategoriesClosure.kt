/*
 * Reloads categories for the given exclusion and parent-selection mode through the view model's
 * interactor, then shows them inside the view model's update block.
 */
package ru.dalretra.mobile.presentation.presenter.category.list

import kotlinx.coroutines.CoroutineScope

internal class CategoryListViewModelReloadCategoriesClosure(
    private val viewModel: CategoryListViewModel,
    private val isParentSelectionMode: Boolean,
    private val excludedCategoryId: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val categories = viewModel.interactor.loadCategories(excludedCategoryId, isParentSelectionMode)
        // Loading finishes before update is entered.
        viewModel.update {
            viewModel.showCategories(categories, isParentSelectionMode, excludedCategoryId)
        }
    }
}
