/*
 * Adapts a CategoryPresenter into a suspending handler that passes each SelectionEvent's item to
 * onItemSelected.
 */
package ru.dalretra.mobile.presentation.view.category

import ru.dalretra.mobile.presentation.presenter.category.CategoryPresenter

import unnamed.SelectionEvent

internal class CategoryDetailsNavigationCreateCategoryClosure2x5x1(
    private val viewModel: CategoryPresenter
) : suspend (SelectionEvent) -> Unit {

    override suspend fun invoke(event: SelectionEvent) {
        viewModel.onItemSelected(event.item)
    }
}
