/*
 * Rebuilds the screen state for a chosen period. It fetches that period's operations from the
 * interactor, turns them into items with the view model's cashback date, formatter and resources,
 * and writes the new state back into the holder.
 */
package ru.dalretra.mobile.presentation.presenter.periodcomparisonreport.category

import app.dalretra.period.Period2
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.periodcomparisonreport.PeriodComparisonReportInteractor

internal class PeriodComparisonCategoryReportViewModelOnOperationsFilterSelectedClosure2(
    private val viewModel: PeriodComparisonCategoryReportViewModel,
    private val period: Period2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val stateHolder = viewModel._state
        // copy keeps every other field of the current state and replaces only operations and
        // items.
        val state = stateHolder.state.value.copy(
            operations = viewModel.operations,
            items = viewModel.buildItems(
                viewModel.cashbackDate,
                viewModel.moneyFormatter,
                viewModel.resourceProvider,
                (viewModel.assistantService as PeriodComparisonReportInteractor).fetchOperations(period)
            )
        )
        stateHolder.value = state
    }
}
