/*
 * Applies a date the user picked: the interactor re-prepares the edited transaction with the new
 * date, and the screen state gets fresh date fields and is recalculated, then stored and pushed to
 * the view.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import unnamed.CashbackDate
import unnamed.DateFields
import unnamed.EditTransactionScreenState
import unnamed.StateReducer

/**
 * User changed the date.
 */
internal class EditTransactionViewModelOnDateChangedClosure(
    private val presenter: EditTransactionPresenter,
    private val date: CashbackDate
) : suspend (EditTransactionScreenState) -> Unit {

    override suspend fun invoke(state: EditTransactionScreenState) {
        presenter.editedTransaction = presenter.interactor.prepareTransaction(
            presenter.toTransaction(state).copy(date = date)
        )
        val lastDate = presenter.lastInterestTransactionDate
        // Holds the raw date, its formatted text and the formatted last interest transaction date,
        // which stays null when the presenter has none.
        val dateFields = DateFields(
            date,
            presenter.formatDate(date),
            lastDate?.let { presenter.formatDate(it) }
        )
        val newTransactionState = presenter.recalculateState(state.copy(kind = state.kind.withDate(dateFields)))
        presenter.setState(StateReducer(newTransactionState, 13))
        presenter.updateViewState(newTransactionState, true, true, true)
    }
}
