/*
 * Turns a coroutine parent into a ScopeHolder around a new scope created on
 * Dispatchers.Main.immediate.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopeHolder

internal class MainActivityOnCreateClosure4x1x1x4x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), BalanceCorrectionTypeCallback {

    // Wraps a main-thread scope bound to the given parent.
    override fun invoke(input: Any?): Any? {
        val parent = input as CoroutineParent
        val activity = this.receiver as MainActivity
        val routes = MainActivity.DEFAULT_ROUTES
        // The scope goes straight into the holder, with no launcher or providers around it.
        return ScopeHolder(CoroutineScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, parent))
    }
}
