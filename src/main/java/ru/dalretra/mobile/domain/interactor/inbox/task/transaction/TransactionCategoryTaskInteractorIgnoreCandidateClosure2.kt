/*
 * Captures one transaction id and, when invoked, passes it to the interactor service's ignore
 * call, leaving the scope unused.
 */
package ru.dalretra.mobile.domain.interactor.inbox.task.transaction

import kotlinx.coroutines.CoroutineScope

internal class TransactionCategoryTaskInteractorIgnoreCandidateClosure2(
    private val interactor: TransactionCategoryTaskInteractor,
    private val transactionId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        interactor.service.ignore(transactionId)
    }
}
