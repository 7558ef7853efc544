/*
 * Passes the merchant from a merchant result to the amount view model, as the income or the
 * expense merchant depending on the result's flag.
 */
package ru.dalretra.mobile.presentation.view.transaction

import ru.dalretra.mobile.presentation.presenter.transaction.edit.amount.AmountViewModel
import unnamed.MerchantResult

internal class TransactionDetailsNavigationEditAmountClosure1x2x1(
    private val viewModel: AmountViewModel
) : suspend (MerchantResult) -> Unit {

    override suspend fun invoke(p1: MerchantResult) {
        val isIncome = p1.isIncome
        // A null merchant leaves the view model unchanged.
        p1.merchant?.let {
            if (isIncome)
                viewModel.setIncomeMerchant(it)
            else
                viewModel.setExpenseMerchant(it)
        }
    }
}
