package ru.dalretra.mobile.domain.interactor.search

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

// Reads the selection value from the list service on the interactor's background context.
internal class TransactionSearchInteractorSwitchItemSelectedClosure2(
    private val interactor: TransactionSearchInteractor
) : suspend (IsolateState<TransactionsSummaryService>) -> Any? {

    /**
     * Switches to the interactor's background context before reading, so the isolated state is
     * never touched from the caller's context.
     */
    override suspend fun invoke(listService: IsolateState<TransactionsSummaryService>): Any? =
        withContext(interactor.backgroundContext) {
            listService.access { it.selectedIds }
        }
}
