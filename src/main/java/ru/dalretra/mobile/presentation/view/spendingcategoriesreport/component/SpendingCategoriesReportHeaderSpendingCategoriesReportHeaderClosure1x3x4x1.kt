/*
 * Like the other closure that passes 0, it turns an incoming index into an IndexAction for the
 * bound presenter. Both callbacks therefore produce the same action for the same index.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.IndexAction

internal class SpendingCategoriesReportHeaderSpendingCategoriesReportHeaderClosure1x3x4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // The cast throws for a null or non-numeric argument; otherwise fractions are dropped.
        val pageIndex = (index as Number).toInt()
        val presenter = receiver as SpendingCategoriesReportPresenter
        presenter.execute(IndexAction(pageIndex, presenter, 0))
        return Unit
    }
}
