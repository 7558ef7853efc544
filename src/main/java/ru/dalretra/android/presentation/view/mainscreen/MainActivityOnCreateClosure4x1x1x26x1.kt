/*
 * Turns a coroutine parent into a ScopeHolderB around a new scope created on
 * Dispatchers.Main.immediate, with no providers involved.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopeHolderB

internal class MainActivityOnCreateClosure4x1x1x26x1(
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
        // Main.immediate makes work started from the main thread run at once instead of being
        // posted.
        val scope = CoroutineScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, parent)
        return ScopeHolderB(scope)
    }
}
