/*
 * Wraps a service action as a suspending function of a coroutine scope, running the action inside
 * the IsolateState's access block and handing back its result.
 */
package ru.dalretra.mobile.domain.interactor.search

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

// Applies the given action to the isolated list service.
internal class TransactionSearchInteractorUpdateWithActionClosure2x1(
    private val listService: IsolateState<TransactionsSummaryService>,
    private val action: (TransactionsSummaryService) -> ListResult?
) : suspend (CoroutineScope) -> ListResult? {

    /**
     * The scope argument is not read here; the action's result, null included, comes straight back
     * from access.
     */
    override suspend fun invoke(scope: CoroutineScope): ListResult? =
        listService.access { action(it) }
}
