package ru.dalretra.mobile.presentation.view.expensestrendreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.FilterAction
import unnamed.ReportFilter
import unnamed.ReportResultHandler
import unnamed.SyncSettingsRouter

/**
 * Opens the filter screen for a ReportFilter through the filterRouter of the SyncSettingsRouter
 * held as receiver. It wraps the filter in a FilterAction with 3 and passes a ReportResultHandler
 * built from 26, where the Navigator sibling uses 2 and 25.
 */
internal class ExpensesTrendReportNavigationExpensesTrendReportReportFilterDelegateClosure2x1x2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), (ReportFilter) -> Unit {
    override fun invoke(filter: ReportFilter) {
        val router = receiver as SyncSettingsRouter
        router.filterRouter.open(FilterAction(filter, 3), ReportResultHandler(26))
    }
}
