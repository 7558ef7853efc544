/*
 * Runs a payee search for the query through the interactor's payee service and returns its raw
 * results.
 */
package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope

internal class TransactionEditPayeeInteractorFindPayeesFoundPayeesClosure(
    private val interactor: TransactionEditPayeeInteractor,
    private val query: String,
) : suspend (CoroutineScope) -> List<Any> {

    override suspend fun invoke(scope: CoroutineScope): List<Any> {
        // Both flags are true only for an empty query.
        return interactor.payeeService.search(query, query.isEmpty(), query.isEmpty())
    }
}
