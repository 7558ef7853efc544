/*
 * Zero-argument function reference: on invoke, it casts its bound receiver to
 * TransactionListController and calls handleAction. Any other receiver type throws
 * ClassCastException.
 */
package ru.dalretra.android.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import unnamed.TransactionListController

internal class FilteredTransactionListFragmentOnCreateViewClosure1x1x1x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        (receiver as TransactionListController).handleAction()
    }
}
