/*
 * Parameterless callback that sends the navigator to the PLAN destination, building a new
 * ErrorHandler2 from zero on each call.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import unnamed.ErrorHandler2
import unnamed.Navigator
import unnamed.PlanSummaryDestination

internal class PlanSummaryNavigationPlanClosure(
    private val receiver: Navigator,
) : () -> Unit {
    override fun invoke() {
        receiver.navigate(PlanSummaryDestination.PLAN, ErrorHandler2(0))
    }
}
