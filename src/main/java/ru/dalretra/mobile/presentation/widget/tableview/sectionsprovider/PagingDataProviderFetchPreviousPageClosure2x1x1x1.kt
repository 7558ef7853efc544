/*
 * Function reference bound to a PagingDataProvider, where each call sets the receiver's
 * currentIndex to the Int passed in.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PagingDataProviderFetchPreviousPageClosure2x1x1x1(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Int) -> Unit {
    /**
     * The cast throws ClassCastException if the bound receiver is of any other type.
     */
    override fun invoke(p1: Int) {
        (receiver as PagingDataProvider).currentIndex.set(p1)
    }
}
