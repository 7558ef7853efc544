/*
 * A bound two-argument reference that passes each category check change to the receiver view
 * model.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.PeriodComparisonCategoryReportViewModel

internal class PeriodComparisonCategoryReportScreenPeriodComparisonCategoryReportContentClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String, Boolean) -> Unit {
    override fun invoke(code: String, checked: Boolean) {
        // The category code and its new checked state go through unfiltered, so a repeated event
        // with the same code and state reaches onCategoryChecked every time.
        val viewModel = receiver as PeriodComparisonCategoryReportViewModel
        viewModel.onCategoryChecked(code, checked)
    }
}
