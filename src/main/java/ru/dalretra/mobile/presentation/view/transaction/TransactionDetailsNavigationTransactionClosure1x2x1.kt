/*
 * Hands the merchant from a merchant result to the transaction details view model's merchant
 * selection.
 */
package ru.dalretra.mobile.presentation.view.transaction

import ru.dalretra.mobile.presentation.presenter.transaction.TransactionDetailsViewModel
import unnamed.MerchantResult

internal class TransactionDetailsNavigationTransactionClosure1x2x1(
    private val viewModel: TransactionDetailsViewModel
) : suspend (MerchantResult) -> Unit {

    override suspend fun invoke(p1: MerchantResult) {
        with(p1) {
            // The merchant is passed on even when null, and the income flag is not read.
            viewModel.selectMerchant(merchant)
        }
    }
}
