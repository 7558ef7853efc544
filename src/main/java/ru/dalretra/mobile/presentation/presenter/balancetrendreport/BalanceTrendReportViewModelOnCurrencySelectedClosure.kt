/*
 * A suspend function object that makes the currency with the given id the selected one, logs the
 * choice to analytics and updates the chart.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.balancetrendreport.BalanceTrendReportInteractor
import unnamed.ModelLookup

internal class BalanceTrendReportViewModelOnCurrencySelectedClosure(
    private val viewModel: BalanceTrendReportViewModel,
    private val currencyId: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val i = viewModel.interactor as BalanceTrendReportInteractor
        // Caches are cleared only when the id changes, so choosing the current currency again
        // keeps cached balance and chart data.
        if (i.selectedCurrencyId != currencyId) {
            i.clearBalanceCache()
            i.clearChartCache()
            i.selectedCurrencyId = currencyId
        }
        viewModel.loadCurrencies()
        // Currencies are loaded before the lookup; an id not among them returns early and skips
        // selection, analytics and the chart update.
        val spec = viewModel.availableCurrencies.firstOrNull { it.instrument.id == currencyId } ?: return
        viewModel.selectedCurrency = spec
        ModelLookup.reportEvent(
            parameterName = "currency",
            value = when (viewModel.selectedCurrency.type) {
                BalanceTrendFieldValueKind.BY_ACCOUNT -> "account"
                BalanceTrendFieldValueKind.BY_INSTRUMENT -> viewModel.selectedCurrency.instrument.code.lowercase()
            },
            tracker = viewModel.analytics,
            event = "analytics_balance.f_currency",
        )
        viewModel.updateChart()
    }
}
