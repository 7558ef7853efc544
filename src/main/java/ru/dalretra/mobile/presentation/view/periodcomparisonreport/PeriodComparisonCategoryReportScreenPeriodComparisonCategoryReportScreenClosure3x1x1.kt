/*
 * A bound no-argument reference that forwards a back press to onBackClick on the receiver
 * PeriodComparisonCategoryReportViewModel; a receiver of any other type makes the cast throw.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.PeriodComparisonCategoryReportViewModel

internal class PeriodComparisonCategoryReportScreenPeriodComparisonCategoryReportScreenClosure3x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as PeriodComparisonCategoryReportViewModel).onBackClick()
    }
}
