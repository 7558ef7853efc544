/*
 * Looks up one budgeted row by id and maps it with the user's currency inside a single access
 * call. It runs in the caller's coroutine, ignores the given scope and stores nothing on the
 * interactor.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.interactor.smartbudget.mapRegularOutcomes
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorFetchRowRowClosure2x1(
    private val budgetService: IsolateState<SmartBudgetService>,
    private val budgetId: BudgetRow.RowId
) : suspend (CoroutineScope) -> SmartBudgetVO.BudgetedRow? {
    override suspend fun invoke(scope: CoroutineScope): SmartBudgetVO.BudgetedRow? {
        return budgetService.access { budgetService: SmartBudgetService ->
            val currency = budgetService.context.user.currency.data
            // A missing id ends the access block with null before any mapping happens.
            val row = budgetService.budgetedOutcomeRows.firstOrNull { it.rowId == budgetId } ?: return@access null
            // The one-element list is mapped, and firstOrNull gives null if the mapping returns
            // nothing.
            mapRegularOutcomes(listOf(row), currency, budgetService).firstOrNull()
        }
    }
}
