/*
 * Creates, on each call, a coroutine scope bound to the CoroutineParent argument and dispatched on
 * Dispatchers.Main.immediate, and returns it wrapped in a new ScopedObserverA.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopedObserverA

internal class MainActivityOnCreateClosure4x1x1x17x1(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, extraFlags: Int) : BalanceCorrectionTypeCallback, FunctionReferenceImpl(arity, receiver, owner, name, signature, extraFlags) {
    override fun invoke(parent: Any?): Any {
        val p1 = parent as CoroutineParent
        val receiver = this.receiver as MainActivity
        val defaultRoutes = MainActivity.DEFAULT_ROUTES
        // Main.immediate executes dispatched work inline when the caller is already on the main
        // thread.
        val coroutineScope = CoroutineScopeFactory.createScope(null, 1, null, Dispatchers.Main.immediate, p1)
        val scopedObserverA = ScopedObserverA(coroutineScope)
        return scopedObserverA
    }
}
