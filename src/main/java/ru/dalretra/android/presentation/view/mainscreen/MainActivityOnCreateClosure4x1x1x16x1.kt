/*
 * Builds a ResultPairB for the main screen from one ScopedLauncherB that wraps a parent-bound
 * Main.immediate scope. A StateBuilder over providerK, providerS, providerY, providerO and
 * providerC feeds a CallbackBuilderB that is stored in field1. A FlowBuilderB over providerK,
 * providerP and providerC is wrapped in a FlowBuilderC that is stored in field2. None of these
 * builders passes through ProviderCache.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CallbackBuilderB
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FlowBuilderB
import unnamed.FlowBuilderC
import unnamed.ResultPairB
import unnamed.ScopedLauncherB
import unnamed.StateBuilder

internal class MainActivityOnCreateClosure4x1x1x16x1(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, extraFlags: Int) : BalanceCorrectionTypeCallback, FunctionReferenceImpl(arity, receiver, owner, name, signature, extraFlags) {
    override fun invoke(parent: Any?): Any {
        val p1 = parent as CoroutineParent
        val receiver = this.receiver as MainActivity
        val defaultRoutes = MainActivity.DEFAULT_ROUTES
        val coroutineScope = CoroutineScopeFactory.createScope(null, 1, null, Dispatchers.Main.immediate, p1)
        val result = ResultPairB()
        val appComponent = DalreTra.instance.appComponent
        val scopedLauncherB = ScopedLauncherB(coroutineScope)
        val subComponent = appComponent.subComponent

        val provider1 = subComponent.providerK
        val provider2 = subComponent.providerS
        val provider3 = subComponent.providerY
        val provider4 = subComponent.providerO
        val provider5 = subComponent.providerC
        val stateBuilder = StateBuilder(scopedLauncherB, provider1, provider2, provider3, provider4, provider5, 3)

        val provider6 = subComponent.providerB
        val callbackB = CallbackBuilderB(scopedLauncherB, stateBuilder, provider6, 4)
        val provider7 = subComponent.providerP
        val flowB1 = FlowBuilderB(scopedLauncherB, provider1, provider7, provider5, 8)
        // provider1 (providerK) and provider5 (providerC) are used by both the state branch and
        // the flow branch, so both branches receive the same provider references.
        val flowC = FlowBuilderC(scopedLauncherB, flowB1, 2)

        result.field1 = callbackB
        result.field2 = flowC

        return result
    }
}
