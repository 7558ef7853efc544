/*
 * A no-argument callback that asks the held navigator to open the comparison report screen on
 * every call.
 */
package ru.dalretra.mobile.presentation.view.incomeoutcomecomparisonreport

import unnamed.Navigator
import unnamed.Route
import unnamed.Screen

internal class IncomeOutcomeComparisonReportNavigationIncomeOutcomeComparisonReportClosure(
    private val receiver: Navigator
) : () -> Unit {
    override fun invoke() {
        // Route(4) is passed unchanged on every call.
        receiver.navigate(Screen.IncomeOutcomeComparisonReport, Route(4))
    }
}
