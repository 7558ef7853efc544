/*
 * Turns a TransactionCategoryTaskActions receiver into a plain no-argument callback, so the screen
 * can pass onBack wherever a () -> Unit is expected.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.TransactionCategoryTaskActions

// Bound reference to TransactionCategoryTaskActions.onBack
internal class TransactionCategoryTaskContentScreenTransactionCategoryTaskContentScreenClosure2x1x1(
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
        (receiver as TransactionCategoryTaskActions).onBack()
    }
}
