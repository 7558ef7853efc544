/*
 * Turns a TransactionsSummaryService into the ListResult that its getSnapshot gives for one id,
 * fixed when the object is built.
 */
package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal class TransactionSearchInteractorSwitchItemSelectedResultClosure(
    private val id: String
) : (TransactionsSummaryService) -> ListResult {

    /**
     * Every call passes the same stored id, so one instance always asks for the same item.
     */
    override fun invoke(listService: TransactionsSummaryService): ListResult = listService.getSnapshot(id)
}
