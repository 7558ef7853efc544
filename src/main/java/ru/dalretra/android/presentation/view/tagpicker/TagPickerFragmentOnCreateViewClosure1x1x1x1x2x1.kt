/*
 * Function reference that maps a CoroutineParent to a ScopeHolder wrapping a new child coroutine
 * scope. The reference metadata passed to the constructor goes straight to FunctionReferenceImpl.
 */
package ru.dalretra.android.presentation.view.tagpicker

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.Dispatchers

import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopeHolder
import unnamed.TagPickerScopeProvider

internal class TagPickerFragmentOnCreateViewClosure1x1x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (CoroutineParent) -> ScopeHolder {
    override fun invoke(parent: CoroutineParent): ScopeHolder {
        // Checks the bound receiver of the reference
        receiver as TagPickerScopeProvider
        // If the bound receiver is of another type, the cast above throws ClassCastException
        // before any scope is made. Main.immediate runs work at once when already on the main
        // thread.
        val coroutineScope = CoroutineScopeFactory.createChildScope(null, 1, null, Dispatchers.Main.immediate, parent)
        return ScopeHolder(coroutineScope)
    }
}
