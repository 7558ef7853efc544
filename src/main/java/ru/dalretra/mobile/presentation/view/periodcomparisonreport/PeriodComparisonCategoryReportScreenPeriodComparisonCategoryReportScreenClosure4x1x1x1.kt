/*
 * A bound reference that takes a Period and hands it to the period controller of the receiver view
 * model, not to the view model itself.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import app.dalretra.period.Period
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.PeriodComparisonCategoryReportViewModel

internal class PeriodComparisonCategoryReportScreenPeriodComparisonCategoryReportScreenClosure4x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Period) -> Unit {
    override fun invoke(period: Period) {
        val viewModel = receiver as PeriodComparisonCategoryReportViewModel
        // periodController is read on each call, so whichever controller the view model holds at
        // that moment is the one notified.
        viewModel.periodController.onPeriodSelected(period)
    }
}
