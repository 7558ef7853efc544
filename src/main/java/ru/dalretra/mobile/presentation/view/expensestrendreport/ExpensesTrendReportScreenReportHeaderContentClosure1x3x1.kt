/*
 * Zero-argument callback that triggers onRefresh on the presenter exposed by the
 * ExpensesTrendReportCallbacks receiver. The receiver is cast on each call, so a wrong type fails
 * only when the callback is invoked.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ExpensesTrendReportCallbacks

internal class ExpensesTrendReportScreenReportHeaderContentClosure1x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as ExpensesTrendReportCallbacks).presenter.onRefresh()
    }
}
