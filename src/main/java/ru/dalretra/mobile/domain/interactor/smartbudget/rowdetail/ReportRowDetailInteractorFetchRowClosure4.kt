/*
 * Reloads one budgeted row by its id from the smart budget service on the background context, then
 * caches it on the interactor. The lookup and the mapping both run inside a single access call,
 * using the user's currency.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.interactor.smartbudget.mapRegularOutcomes
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorFetchRowClosure4(
    private val row: SmartBudgetVO.BudgetedRow,
    private val interactor: ReportRowDetailInteractor
) : suspend (IsolateState<SmartBudgetService>) -> SmartBudgetVO.BudgetedRow? {
    override suspend fun invoke(state: IsolateState<SmartBudgetService>): SmartBudgetVO.BudgetedRow? {
        val rowId = row.budgetId
        val result = withContext(interactor.backgroundContext) {
            state.access { budgetService: SmartBudgetService ->
                val currency = budgetService.context.user.currency.data
                // Only the first row with a matching id is used. If none matches, the access block
                // returns null.
                val row = budgetService.budgetedOutcomeRows.firstOrNull { it.rowId == rowId } ?: return@access null
                mapRegularOutcomes(listOf(row), currency, budgetService).firstOrNull()
            }
        }
        // Assigned after withContext returns, so a null result also clears any previously stored
        // row.
        interactor.budgetRow = result
        return result
    }
}
