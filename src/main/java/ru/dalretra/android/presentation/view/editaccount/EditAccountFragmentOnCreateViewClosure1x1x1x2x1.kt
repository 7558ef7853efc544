/*
 * Adapts a Kotlin function reference into a ScopedObserverFactory: each call builds a fresh
 * coroutine scope on Dispatchers.Main.immediate, parented by the argument, and wraps it in a
 * ScopedObserverA.
 */
package ru.dalretra.android.presentation.view.editaccount

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopedObserverA
import unnamed.ScopedObserverFactory

internal class EditAccountFragmentOnCreateViewClosure1x1x1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), ScopedObserverFactory {

    // Creates the observer on a main-thread scope tied to the given parent
    override fun invoke(o: Any?): Any? {
        // The cast throws if the argument is null or not a CoroutineParent, and there is no
        // fallback path.
        val parent = o as CoroutineParent
        // Main.immediate runs work in place when already on the main thread rather than posting
        // it.
        val scope: CoroutineScope = CoroutineScopeFactory.createScope(
            null,
            1,
            null,
            Dispatchers.Main.immediate,
            parent
        )
        // Nothing is cached, so every invoke yields a new observer with its own scope.
        return ScopedObserverA(scope)
    }
}
