/*
 * Function reference that handles a picked PayeeItem on the TransactionEditPayeeFragment held as
 * its receiver.
 */
package ru.dalretra.android.presentation.view.transaction

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.PayeeItem
import unnamed.TransactionEditPayeeFragment

internal class TransactionEditPayeeFragmentOnCreateViewClosure1x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (PayeeItem) -> Unit {
    override fun invoke(p1: PayeeItem) {
        val fragment = receiver as TransactionEditPayeeFragment
        // The selection flag and the item are stored before l0(false, false) runs, so that call
        // already sees the new selection.
        fragment.isItemSelected = true
        fragment.selectedItem = p1
        fragment.l0(false, false)
    }
}
