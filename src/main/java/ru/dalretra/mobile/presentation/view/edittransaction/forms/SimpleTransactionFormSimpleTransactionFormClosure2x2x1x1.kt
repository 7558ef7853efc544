/*
 * Applies an amount edit to the split item with the given name on the bound
 * EditTransactionPresenter, takes the difference out of the first item, and then always posts a
 * FullUpdate.
 */
package ru.dalretra.mobile.presentation.view.edittransaction.forms

import app.dalretra.util.Decimal
import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.FullUpdate

class SimpleTransactionFormSimpleTransactionFormClosure2x2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function2<String?, Decimal, Unit> {
    override fun invoke(name: String?, amount: Decimal) {
        val receiver = this.receiver as EditTransactionPresenter
        val splitState = receiver.splitItems
        // A name with no match gives -1 and a match on the first item gives 0, and both skip the
        // edit, while a null name matches the first unnamed item.
        val index = splitState.items.indexOfFirst { it.name == name }
        // The first item absorbs the difference, so it is never edited directly here
        if (index > 0) {
            val diff = amount - splitState.items[index].amount.value
            val items = ArrayList(splitState.items)
            items[index] = items[index].copy(amount = items[index].amount.copy(value = amount))
            val first = items[0]
            // Example: with items 100 and 20, setting the second to 50 gives a diff of 30, so the
            // first becomes 70 and the total stays 120.
            items[0] = first.copy(amount = first.amount.copy(value = first.amount.value - diff))
            splitState.items = items
        }
        receiver.post(FullUpdate(receiver, 2))
    }
}
