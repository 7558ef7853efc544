/*
 * Turns a TransactionCategoryTaskActions receiver into a no-argument callback that the screen can
 * bind to an apply control.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TransactionCategoryTaskActions

// Bound reference to TransactionCategoryTaskActions.onApply
internal class TransactionCategoryTaskContentScreenTransactionCategoryTaskContentScreenClosure3x1x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver is read and cast on each call rather than once at construction, so a wrong
     * receiver fails only when invoked.
     */
    override fun invoke() {
        (receiver as TransactionCategoryTaskActions).onApply()
    }
}
