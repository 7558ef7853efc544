/*
 * Runs when the user picks an account: it decides whether the transaction counts as income, has
 * the interactor move the transaction to that account, then rebuilds the view state and pushes it.
 */
package ru.dalretra.mobile.presentation.presenter.edittransaction

import unnamed.Debt
import unnamed.EditTransactionScreenState
import unnamed.Regular
import unnamed.Transfer

/**
 * User selected an account.
 */
internal class EditTransactionViewModelOnAccountSelectedClosure(
    private val presenter: EditTransactionPresenter,
    private val accountId: String
) : suspend (EditTransactionScreenState) -> Unit {

    override suspend fun invoke(state: EditTransactionScreenState) {
        // Regular counts as income only with the INCOME type, Debt only with the DEBT direction,
        // and Transfer never does.
        val income = when (val kind = state.kind) {
            is Regular -> state.type == EditTransactionViewState.TransactionType.INCOME

            is Debt -> kind.direction == EditTransactionViewState.DebtDirection.DEBT

            is Transfer -> false
        }
        presenter.interactor.changeAccount(
            presenter.toTransaction(state),
            accountId,
            income
        ).let {
            presenter.buildViewState(it, false)
        }.let {
            presenter.updateViewState(it, true, true, true)
        }
    }
}
