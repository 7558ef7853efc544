/*
 * Zero-argument callback that asks the Navigator held as receiver to navigate to the expensesTrend
 * report kind. It passes a ReportResultHandler built from the fixed 24.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Navigator
import unnamed.ReportKind
import unnamed.ReportResultHandler

internal class ExpensesTrendReportNavigationExpensesTrendReportClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as Navigator).navigate(ReportKind.expensesTrend, ReportResultHandler(24))
    }
}
