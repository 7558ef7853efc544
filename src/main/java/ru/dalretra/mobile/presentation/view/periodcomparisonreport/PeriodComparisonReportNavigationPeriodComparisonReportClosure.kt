/*
 * An adapted reference that opens the comparison report screen through the receiver Navigator with
 * a fixed Transition value; any result of open is not used.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Navigator
import unnamed.PeriodComparisonScreen
import unnamed.Transition

internal class PeriodComparisonReportNavigationPeriodComparisonReportClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as Navigator).open(PeriodComparisonScreen.REPORT, Transition(11))
    }
}
