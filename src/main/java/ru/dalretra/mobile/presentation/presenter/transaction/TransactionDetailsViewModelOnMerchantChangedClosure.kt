/*
 * Coroutine block, launched from the view model, that forwards the chosen payee to the transaction
 * interactor.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope
import unnamed.Merchant2

/**
 * Устанавливает получателя [payee] в транзакции.
 */
internal class TransactionDetailsViewModelOnMerchantChangedClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val payee: Merchant2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The second argument is passed as false.
        viewModel.transactionInteractor.setMerchant(payee, false)
    }
}
