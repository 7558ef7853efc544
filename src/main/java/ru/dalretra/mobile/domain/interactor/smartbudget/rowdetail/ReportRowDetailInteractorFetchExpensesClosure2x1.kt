/*
 * Reads the given month's remainder from the budget service inside its isolated access block and
 * returns it as a RowDetailsVO priced in the user's currency.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import amount.Amount
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorFetchExpensesClosure2x1(
    private val budgetService: IsolateState<SmartBudgetService>,
    private val month: MonthPeriod
) : suspend (CoroutineScope) -> RowDetailsVO {

    override suspend fun invoke(scope: CoroutineScope): RowDetailsVO {
        return budgetService.access {
            val context = it.context
            val remainder = it.getRemainderForMonth(month)
            val currency = context.user.currency.data
            // The one remainder value fills the first three amounts and the fourth is fixed at
            // zero, all in the same currency.
            RowDetailsVO(
                Amount(remainder, currency),
                Amount(remainder, currency),
                Amount(remainder, currency),
                Amount(Decimal.zero, currency)
            )
        }
    }
}
