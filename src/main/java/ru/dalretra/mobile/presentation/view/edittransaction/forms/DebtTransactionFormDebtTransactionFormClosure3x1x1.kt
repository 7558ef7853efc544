/*
 * A parameterless callback that delegates straight to presenter.cancelDebt and holds no state of
 * its own.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

internal class DebtTransactionFormDebtTransactionFormClosure3x1x1(
    private val presenter: EditTransactionPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.cancelDebt()
    }
}
