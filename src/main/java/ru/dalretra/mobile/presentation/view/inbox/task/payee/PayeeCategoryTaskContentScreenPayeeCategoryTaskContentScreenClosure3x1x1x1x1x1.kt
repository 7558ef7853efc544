/*
 * Wraps the store's search-query handler as a one-argument callback that passes each query string
 * unchanged to the bound store.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.payee

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.inbox.task.InboxTaskExecutionStoreImpl

internal class PayeeCategoryTaskContentScreenPayeeCategoryTaskContentScreenClosure3x1x1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    /**
     * The receiver must be an InboxTaskExecutionStoreImpl, or the cast throws ClassCastException
     * before the query is handled.
     */
    override fun invoke(query: String) {
        (receiver as InboxTaskExecutionStoreImpl).onSearchQueryChanged(query)
    }
}
