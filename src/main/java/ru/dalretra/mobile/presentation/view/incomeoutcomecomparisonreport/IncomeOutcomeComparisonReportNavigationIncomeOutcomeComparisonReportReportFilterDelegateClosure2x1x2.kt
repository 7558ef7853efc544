/*
 * Takes a filter result and passes it, wrapped in a ResultHandler, to the controller of the held
 * sync settings router along with a route.
 */
package ru.dalretra.mobile.presentation.view.incomeoutcomecomparisonreport

import unnamed.FilterResult
import unnamed.ResultHandler
import unnamed.Route
import unnamed.SyncSettingsRouter

internal class IncomeOutcomeComparisonReportNavigationIncomeOutcomeComparisonReportReportFilterDelegateClosure2x1x2(
    private val receiver: SyncSettingsRouter
) : (FilterResult) -> Unit {
    override fun invoke(result: FilterResult) {
        // The constants 5 and Route(6) are fixed.
        receiver.controller.navigate(ResultHandler(result, 5), Route(6))
    }
}
