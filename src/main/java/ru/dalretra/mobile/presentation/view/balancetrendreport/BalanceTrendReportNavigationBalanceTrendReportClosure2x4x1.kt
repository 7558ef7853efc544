/*
 * Suspending handler that passes the value of an amount event to the view model as the currency,
 * sending wallet in the same update call.
 */
package ru.dalretra.mobile.presentation.view.balancetrendreport

import ru.dalretra.mobile.presentation.presenter.balancetrendreport.BalanceTrendReportViewModel
import unnamed.ReportAmountEvent

internal class BalanceTrendReportNavigationBalanceTrendReportClosure2x4x1(
    private val viewModel: BalanceTrendReportViewModel
) : suspend (ReportAmountEvent) -> Unit {
    override suspend fun invoke(event: ReportAmountEvent) {
        // Wallet is always null here, so each event of this kind sends a null wallet together with
        // the new currency.
        viewModel.update(wallet = null, currency = event.value)
    }
}
