/*
 * Adapts a Kotlin function reference into a ScopedObserverFactory: each call builds a fresh
 * coroutine scope on Dispatchers.Main.immediate, parented by the argument, and wraps it in a
 * ScopedObserverB.
 */
package ru.dalretra.android.presentation.view.editaccount

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopedObserverB
import unnamed.ScopedObserverFactory

internal class EditAccountFragmentOnCreateViewClosure1x1x1x4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), ScopedObserverFactory {

    // Creates the observer on a main-thread scope tied to the given parent
    override fun invoke(o: Any?): Any? {
        // The cast fails with an exception for null or for any type other than CoroutineParent.
        val parent = o as CoroutineParent
        // Work launched from the main thread starts at once instead of being queued for a later
        // frame.
        val scope: CoroutineScope = CoroutineScopeFactory.createScope(
            null,
            1,
            null,
            Dispatchers.Main.immediate,
            parent
        )
        // A new ScopedObserverB and scope are created on every call and never reused.
        return ScopedObserverB(scope)
    }
}
