/*
 * Sends each changed text value to presenter.updateState, wrapped in a TextUpdate with the fixed
 * second argument 20.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.TextUpdate

internal class DebtTransactionFormDebtTransactionFormClosure6x1x1(
    private val presenter: EditTransactionPresenter
) : (String) -> Unit {

    override fun invoke(value: String) {
        presenter.updateState(TextUpdate(value, 20))
    }
}
