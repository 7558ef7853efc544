/*
 * Adapts a CategoryPresenter into a suspending MessageEvent handler that posts each event as a
 * ShowMessage action.
 */
package ru.dalretra.mobile.presentation.view.category

import ru.dalretra.mobile.presentation.presenter.category.CategoryPresenter

import unnamed.MessageEvent
import unnamed.ShowMessage

internal class CategoryDetailsNavigationCreateCategoryClosure2x4x1(
    private val viewModel: CategoryPresenter
) : suspend (MessageEvent) -> Unit {

    override suspend fun invoke(event: MessageEvent) {
        // The action carries the presenter along with the event's message and code.
        viewModel.postAction(ShowMessage(viewModel, event.message, event.code, 12))
    }
}
