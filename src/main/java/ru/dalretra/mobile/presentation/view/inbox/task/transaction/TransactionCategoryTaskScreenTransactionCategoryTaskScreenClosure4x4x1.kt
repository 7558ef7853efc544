/*
 * Turns a TransactionCategoryTaskActions receiver into a no-argument callback that forwards each
 * invocation to onEdit.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TransactionCategoryTaskActions

// Bound reference to TransactionCategoryTaskActions.onEdit
internal class TransactionCategoryTaskScreenTransactionCategoryTaskScreenClosure4x4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast throws if the receiver supplied at construction is null or of another type.
     */
    override fun invoke() {
        (receiver as TransactionCategoryTaskActions).onEdit()
    }
}
