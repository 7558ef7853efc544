/*
 * Turns a TransactionCategoryTaskActions receiver into a no-argument callback that forwards each
 * invocation to onCreateCategory.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TransactionCategoryTaskActions

// Bound reference to TransactionCategoryTaskActions.onCreateCategory
internal class TransactionCategoryTaskContentScreenTransactionCategoryTaskContentScreenClosure3x1x1x4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The call takes no input, so whatever it needs must come from the receiver's own state.
     */
    override fun invoke() {
        (receiver as TransactionCategoryTaskActions).onCreateCategory()
    }
}
