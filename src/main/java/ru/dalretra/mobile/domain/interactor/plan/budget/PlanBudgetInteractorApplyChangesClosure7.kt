package ru.dalretra.mobile.domain.interactor.plan.budget

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import unnamed.BudgetRow

/**
 * Suspend block run in a coroutine scope; the scope argument itself is unused.
 */
internal class PlanBudgetInteractorApplyChangesClosure7(
    private val interactor: PlanBudgetInteractor,
    private val row: BudgetRow,
    private val month: Period
) : suspend (CoroutineScope) -> Any? {

    // Passes the row to the storage for the month, then asks it for the month's result.
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // If storage is null both calls are skipped and the block returns null; the row update
        // must precede the recalculation so the month reflects it.
        interactor.storage?.updateRow(row, month)
        return interactor.storage?.recalculateMonth(month, null, true)
    }
}
