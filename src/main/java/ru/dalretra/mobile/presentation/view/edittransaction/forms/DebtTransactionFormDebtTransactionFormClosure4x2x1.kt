/*
 * Commits presenter.pendingDate through setDate as a parameterless callback.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter

internal class DebtTransactionFormDebtTransactionFormClosure4x2x1(
    private val presenter: EditTransactionPresenter
) : () -> Unit {

    // Applies the pending date once and clears it.
    override fun invoke() {
        val sourceDate = presenter.pendingDate ?: return
        // Cleared before setDate is called, so a later call finds nothing pending; for example,
        // two quick taps apply the date only once.
        presenter.pendingDate = null
        presenter.setDate(sourceDate)
    }
}
