/*
 * Bound function reference that takes one Int and writes it into the receiving
 * PagingDataProvider's currentIndex.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PagingDataProviderFetchInitialClosure2x1(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Int) -> Unit {
    /**
     * The bound receiver is cast on every call, so a receiver of any other type throws
     * ClassCastException.
     */
    override fun invoke(p1: Int) {
        (receiver as PagingDataProvider).currentIndex.set(p1)
    }
}
