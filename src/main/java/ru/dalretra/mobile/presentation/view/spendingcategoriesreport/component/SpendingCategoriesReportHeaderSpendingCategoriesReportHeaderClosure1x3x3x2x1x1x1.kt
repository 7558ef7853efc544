/*
 * Passes a category, or null, from the report header straight to the bound presenter's
 * selectCategory.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.ReportCategory

internal class SpendingCategoriesReportHeaderSpendingCategoriesReportHeaderClosure1x3x3x2x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    /**
     * The nullable cast lets null through, giving the same call the no-argument closure makes. A
     * non-null value of another type throws ClassCastException.
     */
    override fun invoke(category: Any?): Any? {
        (receiver as SpendingCategoriesReportPresenter).selectCategory(category = category as ReportCategory?)
        return Unit
    }
}
