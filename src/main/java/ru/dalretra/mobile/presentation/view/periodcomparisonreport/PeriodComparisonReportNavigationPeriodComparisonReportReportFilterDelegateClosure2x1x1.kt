/*
 * An adapted reference that turns a chosen report filter item into navigation. It reads the
 * controller from the receiver Navigator and navigates to a Destination built from the item, using
 * fixed destination and transition values.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Destination
import unnamed.Navigator
import unnamed.ReportFilterItem
import unnamed.Transition

internal class PeriodComparisonReportNavigationPeriodComparisonReportReportFilterDelegateClosure2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), (ReportFilterItem) -> Unit {
    override fun invoke(item: ReportFilterItem) {
        val navigator = receiver as Navigator
        // The item is wrapped rather than inspected, so every ReportFilterItem reaches the
        // controller unchanged.
        navigator.controller.navigate(Destination(item, 6), Transition(14))
    }
}
