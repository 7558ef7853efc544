/*
 * Takes a filter result, wraps it in a ResultHandler and hands it to the navigator's controller
 * together with a route.
 */
package ru.dalretra.mobile.presentation.view.incomeoutcomecomparisonreport

import unnamed.FilterResult
import unnamed.Navigator
import unnamed.ResultHandler
import unnamed.Route

internal class IncomeOutcomeComparisonReportNavigationIncomeOutcomeComparisonReportReportFilterDelegateClosure2x1x1(
    private val receiver: Navigator
) : (FilterResult) -> Unit {
    /**
     * This returns nothing, so navigating is its only effect.
     */
    override fun invoke(result: FilterResult) {
        receiver.controller.navigate(ResultHandler(result, 4), Route(5))
    }
}
