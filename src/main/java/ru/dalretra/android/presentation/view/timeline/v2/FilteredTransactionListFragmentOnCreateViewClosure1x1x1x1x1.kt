/*
 * Function reference that turns a CoroutineParent into a FilteredScopeHolder around a fresh child
 * coroutine scope on the main dispatcher. Its reference metadata is handed unchanged to
 * FunctionReferenceImpl.
 */
package ru.dalretra.android.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.Dispatchers

import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FilteredScopeHolder
import unnamed.FilteredTransactionListScopeProvider

internal class FilteredTransactionListFragmentOnCreateViewClosure1x1x1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (CoroutineParent) -> FilteredScopeHolder {
    override fun invoke(parent: CoroutineParent): FilteredScopeHolder {
        // Checks the bound receiver of the reference
        receiver as FilteredTransactionListScopeProvider
        // A receiver that is not a FilteredTransactionListScopeProvider throws ClassCastException
        // above, so no scope is created. Main.immediate skips re-dispatching when already on the
        // main thread.
        val coroutineScope = CoroutineScopeFactory.createChildScope(null, 1, null, Dispatchers.Main.immediate, parent)
        return FilteredScopeHolder(coroutineScope)
    }
}
