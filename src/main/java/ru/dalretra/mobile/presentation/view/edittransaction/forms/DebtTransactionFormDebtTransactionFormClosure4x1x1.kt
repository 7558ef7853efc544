/*
 * Passes each TransactionDate chosen in the debt form directly to presenter.setDate, with no
 * checking or conversion in between.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import ru.dalretra.mobile.domain.model.TransactionDate

internal class DebtTransactionFormDebtTransactionFormClosure4x1x1(
    private val presenter: EditTransactionPresenter
) : (TransactionDate) -> Unit {

    override fun invoke(value: TransactionDate) {
        presenter.setDate(value)
    }
}
