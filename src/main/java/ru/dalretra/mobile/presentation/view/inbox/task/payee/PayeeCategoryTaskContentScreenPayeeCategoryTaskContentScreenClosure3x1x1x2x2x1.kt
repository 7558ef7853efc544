/*
 * Exposes the bound store's onSubmit as a no-argument callback; it calls the same store method as
 * the other onSubmit wrapper in this package.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.payee

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.inbox.task.InboxTaskExecutionStoreImpl

internal class PayeeCategoryTaskContentScreenPayeeCategoryTaskContentScreenClosure3x1x1x2x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast requires the receiver supplied at construction to be the store.
     */
    override fun invoke() {
        (receiver as InboxTaskExecutionStoreImpl).onSubmit()
    }
}
