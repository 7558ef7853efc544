/*
 * Turns a value result into an amount for the amount view model, choosing between income and
 * expense from the result's value string.
 */
package ru.dalretra.mobile.presentation.view.transaction

import ru.dalretra.mobile.presentation.presenter.transaction.edit.amount.AmountViewModel
import unnamed.AmountValue
import unnamed.ValueResult

internal class TransactionDetailsNavigationEditAmountClosure1x1x1(
    private val viewModel: AmountViewModel
) : suspend (ValueResult) -> Unit {

    override suspend fun invoke(p1: ValueResult) {
        val transaction = AmountValue(p1.values.first())
        // Only the exact string "true" selects income; any other value sets the expense amount.
        if (p1.value == "true") viewModel.setIncomeAmount(transaction) else viewModel.setExpenseAmount(transaction)
    }
}
