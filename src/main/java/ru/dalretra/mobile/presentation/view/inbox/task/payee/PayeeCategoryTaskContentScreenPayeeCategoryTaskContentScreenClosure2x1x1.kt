/*
 * Wraps the store's close method as a no-argument callback bound to a single receiver, so UI code
 * expecting a plain () -> Unit can close the store.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.payee

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.inbox.task.InboxTaskExecutionStoreImpl

internal class PayeeCategoryTaskContentScreenPayeeCategoryTaskContentScreenClosure2x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver given at construction must be an InboxTaskExecutionStoreImpl, or this cast
     * throws ClassCastException.
     */
    override fun invoke() {
        (receiver as InboxTaskExecutionStoreImpl).close()
    }
}
