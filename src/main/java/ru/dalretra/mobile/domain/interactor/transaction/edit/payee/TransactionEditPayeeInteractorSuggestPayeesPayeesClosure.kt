/*
 * Loads the payee names for the suggestion's type from the interactor's payee service, as a
 * suspend function object that takes a CoroutineScope.
 */
package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope

internal class TransactionEditPayeeInteractorSuggestPayeesPayeesClosure(
    private val interactor: TransactionEditPayeeInteractor,
    private val suggestParams: SuggestParams,
) : suspend (CoroutineScope) -> List<String> {

    override suspend fun invoke(scope: CoroutineScope): List<String> {
        return interactor.payeeService.loadPayees(suggestParams.type)
    }
}
