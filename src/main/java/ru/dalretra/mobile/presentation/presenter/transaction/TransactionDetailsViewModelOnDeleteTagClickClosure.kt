package ru.dalretra.mobile.presentation.presenter.transaction

import kotlinx.coroutines.CoroutineScope

/**
 * Заменяет список тегов транзакции на [newTagList], из которого уже исключён удалённый тег.
 */
internal class TransactionDetailsViewModelOnDeleteTagClickClosure(
    private val viewModel: TransactionDetailsViewModel,
    private val newTagList: ArrayList<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The whole list replaces the tags, so newTagList must already exclude the deleted tag;
        // nothing is removed here.
        viewModel.transactionInteractor.replaceTags(newTagList)
    }
}
