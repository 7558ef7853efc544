/*
 * Coroutine block launched from the view model; tagIds reaches the interactor unchanged, with no
 * filtering or deduplication here.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope

/**
 * Заменяет список тегов транзакции на [tagIds].
 */
internal class TransactionDetailsViewModelOnTagListChangedClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val tagIds: List<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.transactionInteractor.replaceTags(tagIds)
    }
}
