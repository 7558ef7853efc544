/*
 * Forwards an index picked in the report header to the bound presenter. The index goes out as an
 * IndexAction that carries the index, the presenter itself and the fixed value 2.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.IndexAction

internal class SpendingCategoriesReportHeaderSpendingCategoriesReportHeaderClosure1x3x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // Any Number is accepted and narrowed with toInt, so a Double is truncated (3.7 becomes
        // 3).
        val reportIndex = (index as Number).toInt()
        val presenter = receiver as SpendingCategoriesReportPresenter
        presenter.execute(IndexAction(reportIndex, presenter, 2))
        return Unit
    }
}
