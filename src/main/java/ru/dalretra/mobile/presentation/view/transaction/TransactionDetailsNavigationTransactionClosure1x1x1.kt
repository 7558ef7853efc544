/*
 * Applies a value result to the transaction details view model, taking the first value as the
 * amount and the value string as the income flag.
 */
package ru.dalretra.mobile.presentation.view.transaction

import ru.dalretra.mobile.presentation.presenter.transaction.TransactionDetailsViewModel
import unnamed.AmountValue
import unnamed.ValueResult

internal class TransactionDetailsNavigationTransactionClosure1x1x1(
    private val viewModel: TransactionDetailsViewModel
) : suspend (ValueResult) -> Unit {

    override suspend fun invoke(p1: ValueResult) {
        // first() throws when values is empty, so the result needs at least one value.
        val transaction = AmountValue(p1.values.first())
        if (p1.value == "true") viewModel.setIncomeAmount(transaction) else viewModel.setExpenseAmount(transaction)
    }
}
