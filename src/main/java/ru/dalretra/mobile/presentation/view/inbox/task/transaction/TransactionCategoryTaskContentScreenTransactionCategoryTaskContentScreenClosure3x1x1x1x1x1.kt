/*
 * Turns a TransactionCategoryTaskActions receiver into a one-argument callback, so a text field
 * can report edits to it.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TransactionCategoryTaskActions

// Bound reference to TransactionCategoryTaskActions.onQueryChanged
internal class TransactionCategoryTaskContentScreenTransactionCategoryTaskContentScreenClosure3x1x1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    /**
     * The query is forwarded as given on every call, empty strings included, with no trimming or
     * filtering here.
     */
    override fun invoke(query: String) {
        (receiver as TransactionCategoryTaskActions).onQueryChanged(query)
    }
}
