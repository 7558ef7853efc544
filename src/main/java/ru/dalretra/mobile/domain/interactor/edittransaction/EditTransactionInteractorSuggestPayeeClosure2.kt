/*
 * Suggests a payee from the data's type and the id of its first item. It returns the first
 * suggestion's payee, or null when there are no suggestions.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import kotlinx.coroutines.CoroutineScope
import unnamed.TransactionSaveData

internal class EditTransactionInteractorSuggestPayeeClosure2(
    private val interactor: EditTransactionInteractor,
    private val data: TransactionSaveData
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        val query = interactor.payeeService.suggestPayees(data.type, data.items.firstOrNull()?.id)
        return query.firstOrNull()?.payee
    }
}
