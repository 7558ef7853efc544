package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopeWrapper

internal class MainActivityOnCreateClosure4x1x1x21x1(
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
        // With Main.immediate, work started in this scope from the main thread runs right away
        // rather than being queued.
        val scope = CoroutineScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, parent)
        return ScopeWrapper(scope)
    }
}
