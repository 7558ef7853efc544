/*
 * Suspend operation that deletes the category with the given id and always returns null, so no
 * error message is reported.
 */
package ru.dalretra.mobile.presentation.presenter.category

internal class CategoryDetailsViewModelOnDeleteClickClosure1x1(
    private val viewModel: CategoryDetailsViewModel,
    private val id: String?
) : suspend () -> String? {

    override suspend fun invoke(): String? {
        viewModel.categoryInteractor.deleteCategory(id)
        return null
    }
}
