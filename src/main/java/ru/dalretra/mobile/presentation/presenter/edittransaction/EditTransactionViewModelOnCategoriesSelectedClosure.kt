/*
 * Applies a chosen set of categories to a Regular transaction: it loads the tags by id through the
 * interactor and hands them to the presenter with the current selection, then stores and renders
 * the updated state.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import unnamed.EditTransactionScreenState
import unnamed.Regular
import unnamed.StateReducer

internal class EditTransactionViewModelOnCategoriesSelectedClosure(
    private val presenter: EditTransactionPresenter,
    private val tagIds: List<String>
) : suspend (EditTransactionScreenState) -> Unit {

    override suspend fun invoke(state: EditTransactionScreenState) {
        // Other kinds carry no tags, so for them the closure returns without changes.
        val c = state.kind as? Regular ?: return
        val transaction = presenter.interactor.getTags(tagIds).let {
            presenter.applyTags(it, c.selectedTags)
            presenter.withSelectedTags(state)
        }
        presenter.setState(StateReducer(transaction, 13))
        presenter.renderState(transaction, 8)
    }
}
