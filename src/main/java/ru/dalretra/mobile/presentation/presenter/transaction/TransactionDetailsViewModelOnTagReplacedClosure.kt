/*
 * Coroutine block that, when run, hands tagIds unchanged to the transaction interactor's
 * replaceTags.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the view model and tag ids until the block is invoked.
 */
internal class TransactionDetailsViewModelOnTagReplacedClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val tagIds: List<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.transactionInteractor.replaceTags(tagIds)
    }
}
