/*
 * Clears the category choice on the bound presenter by calling selectCategory with null. It takes
 * no argument, so callers need no value to trigger it.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter

internal class SpendingCategoriesReportHeaderSpendingCategoriesReportHeaderClosure1x3x2x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    /**
     * The receiver cast throws if the bound object is not the presenter.
     */
    override fun invoke(): Any? {
        (receiver as SpendingCategoriesReportPresenter).selectCategory(category = null)
        return Unit
    }
}
