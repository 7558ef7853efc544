/*
 * Builds a ScopedPresenterB for the main screen. Each call casts its argument to CoroutineParent,
 * creates a new coroutine scope bound to that parent on Dispatchers.Main.immediate, and returns a
 * new presenter wrapping that scope.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopedPresenterB

internal class MainActivityOnCreateClosure4x1x1x11x1(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, extraFlags: Int) : BalanceCorrectionTypeCallback, FunctionReferenceImpl(arity, receiver, owner, name, signature, extraFlags) {
    override fun invoke(parent: Any?): Any {
        val p1 = parent as CoroutineParent
        val receiver = this.receiver as MainActivity
        val defaultRoutes = MainActivity.DEFAULT_ROUTES
        // Main.immediate runs dispatched work inline when the caller is already on the main
        // thread, instead of posting it.
        val coroutineScope = CoroutineScopeFactory.createScope(null, 1, null, Dispatchers.Main.immediate, p1)
        return ScopedPresenterB(coroutineScope)
    }
}
