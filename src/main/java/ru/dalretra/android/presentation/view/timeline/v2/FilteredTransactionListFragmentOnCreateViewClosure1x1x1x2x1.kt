/*
 * Same mapping as the FilteredScopeHolder variant, but it wraps the new main-dispatcher child
 * scope in a plain ScopeHolder. The constructor only forwards reference metadata to
 * FunctionReferenceImpl.
 */
package ru.dalretra.android.presentation.view.timeline.v2

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.Dispatchers

import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FilteredTransactionListScopeProvider
import unnamed.ScopeHolder

internal class FilteredTransactionListFragmentOnCreateViewClosure1x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (CoroutineParent) -> ScopeHolder {
    override fun invoke(parent: CoroutineParent): ScopeHolder {
        // Checks the bound receiver of the reference
        receiver as FilteredTransactionListScopeProvider
        // A wrong receiver type fails the cast above with ClassCastException before this call.
        // Main.immediate runs work inline when already on the main thread.
        val coroutineScope = CoroutineScopeFactory.createChildScope(null, 1, null, Dispatchers.Main.immediate, parent)
        return ScopeHolder(coroutineScope)
    }
}
