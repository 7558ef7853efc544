/*
 * Opens the filter screen for a ReportFilter through the router of the Navigator held as receiver.
 * It wraps the filter in a FilterAction with 2 and passes a ReportResultHandler built from 25,
 * where the SyncSettingsRouter sibling uses 3 and 26.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.FilterAction
import unnamed.Navigator
import unnamed.ReportFilter
import unnamed.ReportResultHandler

internal class ExpensesTrendReportNavigationExpensesTrendReportReportFilterDelegateClosure2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), (ReportFilter) -> Unit {
    override fun invoke(filter: ReportFilter) {
        val navigator = receiver as Navigator
        navigator.router.open(FilterAction(filter, 2), ReportResultHandler(25))
    }
}
