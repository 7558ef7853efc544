/*
 * An adapted reference that opens the category report screen through the Navigator held as
 * receiver, always with the same Transition value. Whatever open returns is not used, since invoke
 * yields Unit.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Navigator
import unnamed.PeriodComparisonScreen
import unnamed.Transition

internal class PeriodComparisonCategoryReportNavigationPeriodComparisonCategoryReportClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as Navigator).open(PeriodComparisonScreen.CATEGORY_REPORT, Transition(10))
    }
}
