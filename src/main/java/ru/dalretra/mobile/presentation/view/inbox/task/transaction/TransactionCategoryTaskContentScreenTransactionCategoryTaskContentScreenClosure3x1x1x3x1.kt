/*
 * Turns a TransactionCategoryTaskActions receiver into a no-argument callback and is a second,
 * separate route to onDismiss.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TransactionCategoryTaskActions

// Bound reference to TransactionCategoryTaskActions.onDismiss
internal class TransactionCategoryTaskContentScreenTransactionCategoryTaskContentScreenClosure3x1x1x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * Changing onDismiss affects this callback and 3x1x1x2x1 alike, since both call the same
     * method.
     */
    override fun invoke() {
        (receiver as TransactionCategoryTaskActions).onDismiss()
    }
}
