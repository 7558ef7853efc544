/*
 * Forwards a page index from the report header to the bound presenter as an IndexAction with the
 * fixed value 0, unlike the closures that pass 2.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.IndexAction

internal class SpendingCategoriesReportHeaderSpendingCategoriesReportHeaderClosure1x3x3x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // toInt accepts any Number, so 2.9 becomes 2, and a Long outside Int range wraps.
        val pageIndex = (index as Number).toInt()
        val presenter = receiver as SpendingCategoriesReportPresenter
        presenter.execute(IndexAction(pageIndex, presenter, 0))
        return Unit
    }
}
