/*
 * Loads the month's planned operations for the income or expense side and returns that list as its
 * result. It does so by passing a PlannedOperationsLookup, built from the month, the direction
 * flag and the filter presets, to the list service isolate.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

/**
 * Loads the planned operations of the month inside the list service isolate.
 */
internal class ReportRowDetailInteractorFetchPlannedOperationsClosure2x1(
    private val plannedListService: IsolateState<TransactionsSummaryService>,
    private val month: MonthPeriod,
    private val isIncome: Boolean,
    private val filterPresets: ReportRowDetailInteractor.FilterPresets,
) : suspend (CoroutineScope) -> List<*> {
    override suspend fun invoke(scope: CoroutineScope): List<*> = plannedListService.access(
        PlannedOperationsLookup(
            month = month,
            isIncome = isIncome,
            filterPresets = filterPresets,
        )
    )
}
