/*
 * Captures a transaction id and its category ids, and when invoked hands both to the interactor's
 * service in one suspend call.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.transaction

import kotlinx.coroutines.CoroutineScope

internal class TransactionCategoryTaskInteractorApplyClosure2(
    private val interactor: TransactionCategoryTaskInteractor,
    private val transactionId: String,
    private val categoryIds: List<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        interactor.service.setCategories(transactionId, categoryIds)
    }
}
