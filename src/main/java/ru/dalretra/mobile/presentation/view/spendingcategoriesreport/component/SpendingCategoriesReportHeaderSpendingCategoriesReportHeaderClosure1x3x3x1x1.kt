/*
 * Sends an index from the report header to the bound presenter, packed into an IndexAction with
 * the presenter and the fixed value 2. It behaves the same as the other closure that passes 2.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.IndexAction

internal class SpendingCategoriesReportHeaderSpendingCategoriesReportHeaderClosure1x3x3x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // toInt narrows any Number, so a Long beyond Int range wraps instead of failing.
        val reportIndex = (index as Number).toInt()
        val presenter = receiver as SpendingCategoriesReportPresenter
        presenter.execute(IndexAction(reportIndex, presenter, 2))
        return Unit
    }
}
