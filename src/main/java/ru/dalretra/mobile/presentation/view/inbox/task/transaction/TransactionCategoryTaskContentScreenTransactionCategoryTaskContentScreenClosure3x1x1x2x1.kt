/*
 * Turns a TransactionCategoryTaskActions receiver into a no-argument callback that forwards each
 * invocation to onDismiss.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TransactionCategoryTaskActions

// Bound reference to TransactionCategoryTaskActions.onDismiss
internal class TransactionCategoryTaskContentScreenTransactionCategoryTaskContentScreenClosure3x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The class 3x1x1x3x1 forwards to this same onDismiss, so both callbacks reach one handler.
     */
    override fun invoke() {
        (receiver as TransactionCategoryTaskActions).onDismiss()
    }
}
