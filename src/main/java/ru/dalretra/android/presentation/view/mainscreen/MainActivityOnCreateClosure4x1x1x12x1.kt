/*
 * Assembles a ResultPair of two FlowBuilderA instances for the main screen from one parent-bound
 * coroutine scope. Each call creates the scope on Dispatchers.Main.immediate, wraps it once in a
 * ScopedRepositoryA and once in a ScopedRepositoryB, and fetches providers A, B and C from the
 * application component's subComponent. Both builders receive the same three provider references
 * and differ only in the repository wrapper and the trailing number they get.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FlowBuilderA
import unnamed.ResultPair
import unnamed.ScopedRepositoryA
import unnamed.ScopedRepositoryB

internal class MainActivityOnCreateClosure4x1x1x12x1(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, extraFlags: Int) : BalanceCorrectionTypeCallback, FunctionReferenceImpl(arity, receiver, owner, name, signature, extraFlags) {
    override fun invoke(parent: Any?): Any {
        val p1 = parent as CoroutineParent
        val receiver = this.receiver as MainActivity
        val defaultRoutes = MainActivity.DEFAULT_ROUTES
        val coroutineScope = CoroutineScopeFactory.createScope(null, 1, null, Dispatchers.Main.immediate, p1)
        val result = ResultPair()
        val appComponent = DalreTra.instance.appComponent
        val scopedRepositoryA = ScopedRepositoryA(coroutineScope)
        val scopedRepositoryB = ScopedRepositoryB(coroutineScope)
        val subComponent = appComponent.subComponent

        val provider1 = subComponent.providerA
        val provider2 = subComponent.providerB
        val provider3 = subComponent.providerC

        val provider5 = FlowBuilderA(scopedRepositoryA, provider1, provider2, provider3, 17)
        val provider6 = FlowBuilderA(scopedRepositoryB, provider1, provider2, provider3, 11)
        // field1 holds the builder over ScopedRepositoryA with 17, and field2 holds the one over
        // ScopedRepositoryB with 11, so readers of the pair depend on this placement.
        result.field1 = provider5
        result.field2 = provider6

        return result
    }
}
