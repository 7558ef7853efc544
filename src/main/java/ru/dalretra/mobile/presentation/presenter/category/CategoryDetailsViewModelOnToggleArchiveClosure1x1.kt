/*
 * Suspend operation for the archive toggle that returns saveCategory's string result as the error
 * message, like the plain save.
 */
package ru.dalretra.mobile.presentation.presenter.category

import unnamed.CategoryDetailsState

internal class CategoryDetailsViewModelOnToggleArchiveClosure1x1(
    private val viewModel: CategoryDetailsViewModel,
    private val state: CategoryDetailsState
) : suspend () -> String? {

    // Saves the category with its archived flag inverted.
    override suspend fun invoke(): String? {
        // The new flag is taken from state.isArchived, not from the converted category's own flag.
        val category = viewModel.toCategory(state).copy(isArchived = !state.isArchived)
        return viewModel.categoryInteractor.saveCategory(category)
    }
}
