/*
 * Initialises the view model with a filter and a group period, plus the given report type,
 * grouping and chart mode. Any filter or period passed as null is read from the interactor's
 * stored values instead.
 */
package ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.ReportInteractor
import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.ReportFilterModel

internal class SpendingCategoriesReportViewModelOnCreateClosure(
    private val filter: ReportFilterModel?,
    private val viewModel: SpendingCategoriesReportViewModel,
    private val groupPeriod: Period?,
    private val type: ReportFilter.Type,
    private val groupBy: ReportFilter.GroupBy,
    private val chartMode: SpendingCategoriesReportViewModelState.ChartMode
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Missing filter and period fall back to the interactor's stored ones
        val filter = filter ?: (viewModel.interactor as ReportInteractor).getFilter()
        // Example: a null groupPeriod with a non-null filter reads only the period from the
        // interactor.
        val period = groupPeriod ?: (viewModel.interactor as ReportInteractor).getGroupPeriod()
        // init runs only after both lookups return, so it gets the resolved values rather than the
        // nullable arguments.
        viewModel.init(period, type, groupBy, filter, chartMode)
    }
}
