/*
 * A suspend function object that sets up the view model's filters from the optional account and
 * period presets, then updates the chart.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accountpicker.accountpresetpicker.AccountPresetType
import ru.dalretra.mobile.domain.interactor.periodpicker.periodpresetpicker.PeriodPresetPeriodType

internal class BalanceTrendReportViewModelOnCreateClosure(
    private val viewModel: BalanceTrendReportViewModel,
    private val accountPreset: AccountPresetType?,
    private val periodPreset: PeriodPresetPeriodType?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.initializeFilters(accountPreset, periodPreset)
        // Runs after initializeFilters so the chart is built from the filters just set up.
        viewModel.updateChart()
    }
}
