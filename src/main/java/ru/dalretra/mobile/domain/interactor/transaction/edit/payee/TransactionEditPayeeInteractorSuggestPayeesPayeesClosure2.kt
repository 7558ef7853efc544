/*
 * Produces merchant suggestions by running a payee search through the interactor's payee service.
 * The search uses the suggestion's type, the first of the given payees and the interactor's limit,
 * and the function returns the merchants of the results.
 */
package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.PayeeSearchQuery

internal class TransactionEditPayeeInteractorSuggestPayeesPayeesClosure2(
    private val interactor: TransactionEditPayeeInteractor,
    private val suggestParams: SuggestParams,
) : suspend (CoroutineScope) -> List<Merchant> {

    override suspend fun invoke(scope: CoroutineScope): List<Merchant> {
        val payeeService = interactor.payeeService
        // When payees is null or empty, the search gets null in place of a payee.
        val searchQuery = PayeeSearchQuery(
            payeeService,
            suggestParams.type,
            suggestParams.payees?.firstOrNull(),
            interactor.limit
        )
        // Only suggestions whose merchant has a title are kept
        return payeeService.execute(searchQuery)
            .filter { it.merchant.title != null }
            .map { it.merchant }
    }
}
