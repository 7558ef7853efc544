/*
 * Searches payees for the query, capped at the interactor's search limit, and returns each
 * result's merchant.
 */
package ru.dalretra.mobile.domain.interactor.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope

internal class TransactionEditPayeeInteractorFindPayeesFoundPayeesClosure2(
    private val interactor: TransactionEditPayeeInteractor,
    private val query: String,
    private val isInitialSearch: Boolean,
) : suspend (CoroutineScope) -> List<Any> {

    override suspend fun invoke(scope: CoroutineScope): List<Any> {
        var result = interactor.payeeService.search(query = query, count = interactor.searchLimit)
            .let {
                if (isInitialSearch && query.isNotEmpty()) {
                    // On the initial search keep only branded payees, and only when there are several of them
                    val filtered = it.filter { item ->
                        item.merchant().brandId != null
                    }
                    // For example, three branded results pass through unchanged, while a single
                    // branded result yields an empty list; searches that are not initial, or have
                    // an empty query, skip this filter.
                    if (filtered.count() > 1) filtered else emptyList()
                } else {
                    it
                }
            }
        return result.map {
            it.merchant()
        }
    }
}
