/*
 * Forwards each Decimal amount entered in the debt form to the presenter as an AmountStateUpdate,
 * which also receives the presenter itself and the constant 1.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import app.dalretra.util.Decimal
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.AmountStateUpdate

internal class DebtTransactionFormDebtTransactionFormClosure1x1x1(
    private val presenter: EditTransactionPresenter
) : (Decimal) -> Unit {

    override fun invoke(value: Decimal) {
        presenter.updateForm(AmountStateUpdate(value, presenter, 1))
    }
}
