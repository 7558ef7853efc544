/*
 * Forwards a SelectedPeriod picked in the report header to onPeriodSelected. The call goes to the
 * presenter reached through the ExpensesTrendReportCallbacks receiver, not to a method on the
 * callbacks object itself.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import app.dalretra.period.SelectedPeriod
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ExpensesTrendReportCallbacks

internal class ExpensesTrendReportScreenReportHeaderContentClosure1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (SelectedPeriod) -> Unit {
    override fun invoke(period: SelectedPeriod) {
        (receiver as ExpensesTrendReportCallbacks).presenter.onPeriodSelected(period)
    }
}
