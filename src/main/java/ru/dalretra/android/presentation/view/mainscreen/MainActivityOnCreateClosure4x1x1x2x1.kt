/*
 * Builds a ResultHolder whose one filled field is a FlowBuilderA assembled over a single
 * ScopedRepositoryA that wraps a parent-bound Main.immediate scope. An ActionBuilderC consumes
 * seven providers from the application component's subComponent. A ProviderGroupA reuses
 * providerK, providerW and providerC together with providerY. Both are then combined with
 * providerB in the FlowBuilderA.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.ProviderGroupA
import unnamed.ActionBuilderC
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FlowBuilderA
import unnamed.ResultHolder
import unnamed.ScopedRepositoryA

internal class MainActivityOnCreateClosure4x1x1x2x1(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, extraFlags: Int) : BalanceCorrectionTypeCallback, FunctionReferenceImpl(arity, receiver, owner, name, signature, extraFlags) {
    override fun invoke(parent: Any?): Any {
        val p1 = parent as CoroutineParent
        val receiver = this.receiver as MainActivity
        val defaultRoutes = MainActivity.DEFAULT_ROUTES
        val coroutineScope = CoroutineScopeFactory.createScope(null, 1, null, Dispatchers.Main.immediate, p1)
        val result = ResultHolder()
        val appComponent = DalreTra.instance.appComponent
        val scopedRepositoryA = ScopedRepositoryA(coroutineScope)
        val subComponent = appComponent.subComponent

        val provider1 = subComponent.providerK
        val provider2 = subComponent.providerU
        val provider3 = subComponent.providerV
        val provider4 = subComponent.providerO
        val provider5 = subComponent.providerS
        val provider6 = subComponent.providerC
        val provider7 = subComponent.providerW
        val actionBuilder = ActionBuilderC(scopedRepositoryA, provider1, provider2, provider3, provider4, provider5, provider6, provider7, 0)
        val provider8 = subComponent.providerY
        // ProviderGroupA takes its number (0 here) first and the scope wrapper last, unlike the
        // builders around it, which take the wrapper first.
        val providerGroup = ProviderGroupA(0, provider1, provider8, provider7, provider6, scopedRepositoryA)
        val provider9 = subComponent.providerB
        // All three builders share the same scopedRepositoryA. Unlike the FlowBuilderA calls in
        // the sibling closures, this call passes no trailing number.
        result.field1 = FlowBuilderA(scopedRepositoryA, actionBuilder, providerGroup, provider9)

        return result
    }
}
