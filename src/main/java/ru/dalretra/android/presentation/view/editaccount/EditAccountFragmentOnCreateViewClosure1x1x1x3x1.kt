/*
 * Adapts a Kotlin function reference into a ScopedObserverFactory: each call builds a fresh
 * coroutine scope on Dispatchers.Main.immediate, parented by the argument, and wraps it in a
 * ScopedObserverC.
 */
package ru.dalretra.android.presentation.view.editaccount

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopedObserverC
import unnamed.ScopedObserverFactory

internal class EditAccountFragmentOnCreateViewClosure1x1x1x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), ScopedObserverFactory {

    // Creates the observer on a main-thread scope tied to the given parent
    override fun invoke(o: Any?): Any? {
        // Any argument that is null or not a CoroutineParent makes this cast throw before a scope
        // exists.
        val parent = o as CoroutineParent
        // The immediate main dispatcher skips re-dispatching when the caller is already on the
        // main thread.
        val scope: CoroutineScope = CoroutineScopeFactory.createScope(
            null,
            1,
            null,
            Dispatchers.Main.immediate,
            parent
        )
        // Each call returns a distinct observer, so callers should keep the instance they need.
        return ScopedObserverC(scope)
    }
}
