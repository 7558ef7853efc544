/*
 * A parameterless callback that uses the same presenter.updateState path and second argument 20 as
 * the debt form's text handler, and differs only in the text it sends.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.TextUpdate

internal class DebtTransactionFormDebtTransactionFormClosure6x2x1(
    private val presenter: EditTransactionPresenter
) : () -> Unit {

    // Clears the text by passing an empty string.
    override fun invoke() {
        presenter.updateState(TextUpdate("", 20))
    }
}
