/*
 * Returns the budget service's total remainder as an Amount in the user's currency, reading both
 * values within one access call on the isolated service.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorFetchFactIncomeClosure2x1(
    private val budgetService: IsolateState<SmartBudgetService>
) : suspend (CoroutineScope) -> Amount<Instrument2.Data> {

    override suspend fun invoke(scope: CoroutineScope): Amount<Instrument2.Data> {
        return budgetService.access {
            val context = it.context
            // Unlike the expenses closure, this reads a total that takes no month.
            val total = it.totalRemainder
            val currency = context.user.currency.data
            Amount(total, currency)
        }
    }
}
