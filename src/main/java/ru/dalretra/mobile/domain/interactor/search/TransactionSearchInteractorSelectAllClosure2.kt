package ru.dalretra.mobile.domain.interactor.search

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

// Reads the list service state on the interactor's background context after all items were selected.
internal class TransactionSearchInteractorSelectAllClosure2(
    private val interactor: TransactionSearchInteractor
) : suspend (IsolateState<TransactionsSummaryService>) -> Any? {

    /**
     * Runs on the interactor's background context, so a caller on the main context does not block
     * while the isolated list service is read.
     */
    override suspend fun invoke(listService: IsolateState<TransactionsSummaryService>): Any? =
        withContext(interactor.backgroundContext) {
            listService.access { TransactionSearchInteractorSelectAllClosure2x1x1(it) }
        }
}
