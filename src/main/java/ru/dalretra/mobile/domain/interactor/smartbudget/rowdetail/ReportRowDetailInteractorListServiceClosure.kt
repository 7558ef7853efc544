package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

/**
 * Obtains the list service from the factory on every invocation.
 */
internal class ReportRowDetailInteractorListServiceClosure(
    private val listServiceFactory: TransactionsServices,
) : () -> TransactionsSummaryService {
    /**
     * The factory is read on each call rather than cached, so a replaced summaryService is picked
     * up.
     */
    override fun invoke(): TransactionsSummaryService = listServiceFactory.summaryService
}
