/*
 * Function object that, when invoked, asks the injected TransactionsServices for its summary
 * service and returns it.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal class ReportRowDetailInteractorPlannedListServiceClosure(
    private val listServiceFactory: TransactionsServices,
) : () -> TransactionsSummaryService {
    override fun invoke(): TransactionsSummaryService {
        // Nothing is cached here, so each invocation calls the factory again.
        return listServiceFactory.getSummaryService()
    }
}
