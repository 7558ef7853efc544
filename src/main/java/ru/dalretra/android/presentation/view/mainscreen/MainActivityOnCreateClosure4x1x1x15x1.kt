/*
 * Builds a ResultTriple whose six fields hold callback, flow and value builders for the main
 * screen. One parent-bound Main.immediate scope is wrapped five times: in two ScopedRepositoryB,
 * in two ScopedLauncherA (the second constructed with false) and in one ScopedStoreB. Each builder
 * is tied to one of these wrappers or to a ScopedHelperA(0). Both DataBuilder instances share one
 * ConfigHolder(12), and providerK, providerC and providerP are fetched from the subComponent
 * repeatedly. Some builders go through ProviderCache.provider and others are stored as built.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CallbackBuilderA
import unnamed.CallbackBuilderB
import unnamed.ConfigHolder
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.DataBuilder
import unnamed.FlowBuilderA
import unnamed.FlowBuilderB
import unnamed.ProviderCache
import unnamed.ResultTriple
import unnamed.ScopedHelperA
import unnamed.ScopedLauncherA
import unnamed.ScopedRepositoryB
import unnamed.ScopedStoreB
import unnamed.ValueProvider

internal class MainActivityOnCreateClosure4x1x1x15x1(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, extraFlags: Int) : BalanceCorrectionTypeCallback, FunctionReferenceImpl(arity, receiver, owner, name, signature, extraFlags) {
    override fun invoke(parent: Any?): Any {
        val p1 = parent as CoroutineParent
        val receiver = this.receiver as MainActivity
        val defaultRoutes = MainActivity.DEFAULT_ROUTES
        val coroutineScope = CoroutineScopeFactory.createScope(null, 1, null, Dispatchers.Main.immediate, p1)
        val result = ResultTriple()
        val appComponent = DalreTra.instance.appComponent

        val scopedRepositoryB = ScopedRepositoryB(coroutineScope)
        val scopedLauncherA = ScopedLauncherA(coroutineScope)
        // This second ScopedRepositoryB over the same scope is kept apart from the first. The
        // first backs flowB1 and provider26, while this one backs only callbackB.
        val scopedRepositoryB2 = ScopedRepositoryB(coroutineScope)
        val scopedLauncherA2 = ScopedLauncherA(coroutineScope, false)
        val scopedStoreB = ScopedStoreB(coroutineScope)

        val subComponent = appComponent.subComponent

        val configHolder = ConfigHolder(12)
        val scopedHelperA2 = ScopedHelperA(0)
        val provider1 = subComponent.providerK
        val provider2 = subComponent.providerC
        val provider3 = subComponent.providerX
        val provider4 = subComponent.providerA
        val dataBuilder5 = DataBuilder(5, provider1, provider2, provider3, provider4, configHolder)
        val provider5 = subComponent.providerP
        val provider6 = subComponent.providerQ
        val flowB1 = FlowBuilderA(scopedRepositoryB, dataBuilder5, provider5, provider6, 25)
        // callbackA1 takes scopedHelperA2 rather than a scope wrapper, and it reuses the providerK
        // and providerC references given to dataBuilder5.
        val callbackA1 = CallbackBuilderA(scopedHelperA2, provider1, provider2, 9)
        val callbackB = CallbackBuilderB(scopedRepositoryB2, callbackA1, provider5, 8)
        val provider10 = subComponent.providerO
        // flowB2 and callbackB2 share scopedLauncherA. callbackB2 wraps flowB2 and is stored in
        // field3.
        val flowB2 = FlowBuilderB(scopedLauncherA, provider1, provider10, provider2, 3)
        val callbackB2 = CallbackBuilderB(scopedLauncherA, flowB2, provider5, 0)
        // provider12 and provider14 both run on scopedLauncherA2, the wrapper built with false.
        // provider14 consumes the cached provider12 and goes into field4.
        val provider12 = ProviderCache.provider(CallbackBuilderA(scopedLauncherA2, provider1, provider2, 27))
        val provider13 = subComponent.providerP
        val provider14 = ProviderCache.provider(ValueProvider(scopedLauncherA2, provider12, provider13, 18))
        val provider15 = subComponent.providerK
        val provider16 = subComponent.providerA
        val provider17 = subComponent.providerC
        // provider18 and provider20 form a separate chain over scopedStoreB, and provider20 ends
        // up in field5.
        val provider18 = ProviderCache.provider(FlowBuilderB(scopedStoreB, provider15, provider16, provider17, 22))
        val provider19 = subComponent.providerP
        val provider20 = ProviderCache.provider(CallbackBuilderB(scopedStoreB, provider18, provider19, 22))
        val provider21 = subComponent.providerK
        val provider22 = subComponent.providerC
        val provider23 = subComponent.providerO
        val provider24 = subComponent.providerX
        // dataBuilder2 reuses configHolder but starts with 4 instead of 5. Its last two providers
        // are providerO and providerX, where dataBuilder5 has providerX and providerA.
        val dataBuilder2 = DataBuilder(4, provider21, provider22, provider23, provider24, configHolder)
        val provider25 = subComponent.providerP
        val provider26 = ValueProvider(scopedRepositoryB, dataBuilder2, provider25, 19)

        result.field1 = flowB1
        result.field2 = callbackB
        result.field3 = callbackB2
        result.field4 = provider14
        result.field5 = provider20
        result.field6 = provider26

        return result
    }
}
