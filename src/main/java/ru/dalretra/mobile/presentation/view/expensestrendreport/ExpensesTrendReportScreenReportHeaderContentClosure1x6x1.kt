/*
 * Forwards each change of the search text, unchanged, to onSearchTextChanged on the presenter
 * exposed by the ExpensesTrendReportCallbacks receiver.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.ExpensesTrendReportCallbacks

internal class ExpensesTrendReportScreenReportHeaderContentClosure1x6x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(s: String) {
        (receiver as ExpensesTrendReportCallbacks).presenter.onSearchTextChanged(s)
    }
}
