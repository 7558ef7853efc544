/*
 * Opens the transaction split screen from a coroutine block, passing the given id and the split
 * items.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope

/**
 * Показать экран разделения транзакции
 * @param transactionId transactionId
 */
internal class TransactionDetailsViewModelViewImplShowTransactionSplitViewClosure(
    private val viewImpl: TransactionDetailsViewModel.ViewImpl,
    private val transactionId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The split items are loaded from the interactor before the router is called, since
        // arguments are evaluated first.
        viewImpl.viewModel.router().showTransactionSplit(
            transactionId,
            viewImpl.viewModel.interactor.loadSplitItems()
        )
    }
}
