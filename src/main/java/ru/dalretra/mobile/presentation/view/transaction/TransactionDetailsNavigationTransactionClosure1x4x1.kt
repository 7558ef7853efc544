/*
 * Sets the payee from a payee result on the transaction details view model.
 */
package ru.dalretra.mobile.presentation.view.transaction

import ru.dalretra.mobile.presentation.presenter.transaction.TransactionDetailsViewModel
import unnamed.PayeeResult

internal class TransactionDetailsNavigationTransactionClosure1x4x1(
    private val viewModel: TransactionDetailsViewModel
) : suspend (PayeeResult) -> Unit {

    override suspend fun invoke(p1: PayeeResult) {
        with(p1) {
            // A null payee returns early without touching the view model.
            viewModel.setPayee(p1.payee ?: return)
        }
    }
}
