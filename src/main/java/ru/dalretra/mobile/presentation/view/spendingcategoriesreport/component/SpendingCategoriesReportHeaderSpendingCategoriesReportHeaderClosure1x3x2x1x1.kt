/*
 * Handles a tap on a category entry in the report header by routing it to the bound presenter. It
 * chooses between a direct selection and a toggle action based on the entry's selected flag.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.CategoryToggleAction
import ru.dalretra.mobile.presentation.presenter.spendingcategoriesreport.SpendingCategoriesReportPresenter
import unnamed.CategoryItem

internal class SpendingCategoriesReportHeaderSpendingCategoriesReportHeaderClosure1x3x2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        val categoryItem = item as CategoryItem
        val presenter = receiver as SpendingCategoriesReportPresenter
        val category = categoryItem.category

        // A selected item goes straight to selectCategory with its category. An unselected item is
        // wrapped in CategoryToggleAction and sent through execute, so the two states reach the
        // presenter by different paths.
        if (categoryItem.isSelected) {
            presenter.selectCategory(category)
        } else {
            presenter.execute(CategoryToggleAction(presenter, category))
        }
        return Unit
    }
}
