/*
 * Zero-argument callback that forwards a back action to onBack on the ExpensesTrendReportCallbacks
 * held as receiver. The cast fails for any other receiver type.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ExpensesTrendReportCallbacks

internal class ExpensesTrendReportScreenExpensesTrendReportScreenClosure3x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as ExpensesTrendReportCallbacks).onBack()
    }
}
