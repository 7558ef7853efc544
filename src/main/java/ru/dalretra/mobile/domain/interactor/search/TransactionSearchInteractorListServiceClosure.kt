/*
 * Supplies the summary service of a TransactionsServices instance as a no-argument function; each
 * call reads summaryService again.
 */
package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal class TransactionSearchInteractorListServiceClosure(private val listServiceFactory: TransactionsServices) :
  () -> TransactionsSummaryService {
  override fun invoke(): TransactionsSummaryService {
    return listServiceFactory.summaryService
  }
}
