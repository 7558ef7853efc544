/*
 * One-argument callable reference whose invoke stores the given Int through the bound
 * PagingDataProvider's currentIndex.set, the same as the initial-fetch reference.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PagingDataProviderFetchNextPageClosure2x1x1x1(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Int) -> Unit {
    /**
     * Only a PagingDataProvider receiver works here, because any other type makes the cast throw.
     */
    override fun invoke(p1: Int) {
        (receiver as PagingDataProvider).currentIndex.set(p1)
    }
}
