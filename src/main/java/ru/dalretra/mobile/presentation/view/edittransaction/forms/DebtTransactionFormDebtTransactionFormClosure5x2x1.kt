/*
 * Asks the presenter to update its form with a PresenterStateUpdate built from the presenter
 * itself and the constant 1, and takes no input.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.PresenterStateUpdate

internal class DebtTransactionFormDebtTransactionFormClosure5x2x1(
    private val presenter: EditTransactionPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.updateForm(PresenterStateUpdate(presenter, 1))
    }
}
