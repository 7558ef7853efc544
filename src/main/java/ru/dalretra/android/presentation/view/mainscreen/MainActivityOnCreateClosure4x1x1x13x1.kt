/*
 * Wires a graph of builders for the main screen and returns them in a ResultBundle with six filled
 * fields. A parent-bound Main.immediate scope is wrapped once in a ScopedRepositoryB, and that
 * single wrapper goes to every builder that takes a scope except StateFactory and ProviderGroupB,
 * which take a ScopedHelperA(17) instead. Providers come from the application component's
 * subComponent. Several intermediate builders pass through ProviderCache.provider before later
 * builders consume them, so each value is built before the builders that take it. Before
 * returning, the method resolves providerB once through get().
 */
package ru.dalretra.android.presentation.view.mainscreen

import java.util.ArrayList
import java.util.Collections
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.ProviderGroupA
import ru.dalretra.android.presentation.subcomponents.ProviderGroupB
import ru.dalretra.android.presentation.subcomponents.ProviderGroupC
import unnamed.ActionBuilderA
import unnamed.ActionBuilderB
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineContextHolder
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FlowBuilderA
import unnamed.FlowBuilderB
import unnamed.FlowBuilderC
import unnamed.FlowBuilderD
import unnamed.FlowBuilderE
import unnamed.FlowBuilderF
import unnamed.ProviderCache
import unnamed.ProviderList
import unnamed.ProviderWrapper
import unnamed.ResultBundle
import unnamed.ScopedHelperA
import unnamed.ScopedRepositoryB
import unnamed.StateBuilder
import unnamed.StateFactory

internal class MainActivityOnCreateClosure4x1x1x13x1(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, extraFlags: Int) : BalanceCorrectionTypeCallback, FunctionReferenceImpl(arity, receiver, owner, name, signature, extraFlags) {
    override fun invoke(parent: Any?): Any {
        val p1 = parent as CoroutineParent
        val receiver = this.receiver as MainActivity
        val defaultRoutes = MainActivity.DEFAULT_ROUTES
        val coroutineScope = CoroutineScopeFactory.createScope(null, 1, null, Dispatchers.Main.immediate, p1)
        val result = ResultBundle()
        val appComponent = DalreTra.instance.appComponent
        val scopedRepositoryB = ScopedRepositoryB(coroutineScope)
        val subComponent = appComponent.subComponent

        val scopedHelperA = ScopedHelperA(17)
        val provider1 = subComponent.providerD
        val wrapper1 = ProviderWrapper(provider1, 15)
        val provider2 = subComponent.providerE
        val wrapper2 = ProviderWrapper(provider2, 17)
        val defaultSize = ProviderList.defaultSize
        // providerD and providerE are each wrapped with a number and put into a two-element list.
        // ProviderList pairs that list with an empty second list, and the same pattern repeats
        // below for providerF and providerG.
        val list = ArrayList<ProviderWrapper>(2)
        val list2 = Collections.EMPTY_LIST
        list.add(wrapper1)
        list.add(wrapper2)
        val providerList1 = ProviderList(list, list2)
        val provider6 = subComponent.providerB
        val provider7 = ProviderCache.provider(FlowBuilderC(scopedRepositoryB, providerList1, provider6, 11))

        val provider8 = subComponent.providerF
        val wrapper3 = ProviderWrapper(provider8, 16)
        val provider9 = subComponent.providerG
        val wrapper4 = ProviderWrapper(provider9, 14)
        val list5 = ArrayList<ProviderWrapper>(2)
        val list6 = Collections.EMPTY_LIST
        list5.add(wrapper3)
        list5.add(wrapper4)
        val providerList2 = ProviderList(list5, list6)
        val provider12 = subComponent.providerH
        val provider13 = subComponent.providerI
        val provider14 = subComponent.providerJ
        val provider15 = subComponent.providerK
        val provider16 = subComponent.providerB
        val provider17 = ProviderCache.provider(FlowBuilderD(scopedRepositoryB, providerList2, provider12, provider13, provider14, provider15, provider16))

        val provider18 = subComponent.providerL
        val provider19 = subComponent.providerB
        // FlowBuilderE joins the two earlier cached builders with providerL and providerB.
        // provider7 comes from the providerD/E list and provider17 from the providerF/G list, so
        // both lists must be built first.
        val provider20 = ProviderCache.provider(FlowBuilderE(scopedRepositoryB, provider7, provider17, provider18, provider19, 11))

        val provider21 = subComponent.providerM
        val provider22 = subComponent.providerN
        val provider23 = subComponent.providerC
        // provider24 is passed to two consumers: to FlowBuilderF below and again to StateFactory.
        // Both receive the same reference.
        val provider24 = ProviderCache.provider(FlowBuilderB(scopedRepositoryB, provider21, provider22, provider23, 16))

        val provider25 = subComponent.providerI
        val provider26 = subComponent.providerO
        val provider27 = subComponent.providerK
        val provider28 = subComponent.providerP
        val provider29 = subComponent.providerB
        // FlowBuilderF consumes the FlowBuilderE result and provider24. The chain therefore runs
        // in this order: lists, then C and D, then E, then F, then the FlowBuilderA that fills
        // field1.
        val provider30 = ProviderCache.provider(FlowBuilderF(scopedRepositoryB, provider20, provider25, provider26, provider27, provider24, provider28, provider29))

        val provider31 = subComponent.providerQ
        val provider32 = subComponent.providerB
        // provider33 is stored in field1 as built, without passing through ProviderCache.provider.
        val provider33 = FlowBuilderA(scopedRepositoryB, provider30, provider31, provider32, 15)
        val provider34 = subComponent.providerF
        val provider35 = ProviderCache.provider(ProviderWrapper(scopedRepositoryB, provider34, 13))
        val provider36 = subComponent.providerB
        val provider37 = ActionBuilderA(scopedRepositoryB, provider35, provider36, 1)
        val provider38 = subComponent.providerG
        val provider39 = ProviderCache.provider(ProviderWrapper(scopedRepositoryB, provider38, 12))
        val provider40 = subComponent.providerB
        // The two ActionBuilderA instances, which become field2 and field3, differ only in the
        // wrapper they consume and their trailing value. The first uses providerF with 13 and ends
        // in 1. The second uses providerG with 12 and ends in 0.
        val provider41 = ActionBuilderA(scopedRepositoryB, provider39, provider40, 0)
        val provider42 = subComponent.providerD
        val provider43 = subComponent.providerT
        val provider44 = subComponent.providerK
        // This FlowBuilderE reuses provider40, the providerB fetched just above, as its fourth
        // input. Its cached result feeds the ActionBuilderB for field4.
        val provider45 = ProviderCache.provider(FlowBuilderE(scopedRepositoryB, provider42, provider43, provider44, provider40, 12))
        val provider46 = subComponent.providerQ
        val provider47 = subComponent.providerP
        val provider48 = subComponent.providerB
        val provider49 = ActionBuilderB(scopedRepositoryB, provider45, provider46, provider47, provider48, 0)

        val provider50 = subComponent.providerE
        val provider51 = subComponent.providerT
        val provider52 = subComponent.providerK
        // ProviderGroupA takes its number first and the scope wrapper last. Its fifth argument is
        // provider48, the providerB fetched for the field4 builder.
        val provider53 = ProviderCache.provider(ProviderGroupA(1, provider52, provider50, provider51, provider48, scopedRepositoryB))
        val provider54 = subComponent.providerQ
        val provider55 = subComponent.providerP
        val provider56 = subComponent.providerB
        // Like the field4 builder, this ActionBuilderB combines a cached input with providerQ,
        // providerP and providerB. Only the input and the trailing value (1 versus 0) differ.
        val provider57 = ActionBuilderB(scopedRepositoryB, provider53, provider54, provider55, provider56, 1)

        val provider58 = subComponent.providerD
        val provider59 = subComponent.providerK
        val provider60 = subComponent.providerO
        val provider61 = subComponent.providerC
        // ProviderGroupC reuses provider54, provider55 and provider56 from the field5 block
        // instead of fetching providerQ, providerP and providerB again.
        val provider62 = ProviderCache.provider(ProviderGroupC(scopedRepositoryB, provider58, provider59, provider60, provider54, provider55, provider61, provider56, 1))

        val provider63 = subComponent.providerK
        val provider64 = subComponent.providerN
        val provider65 = subComponent.providerR
        val provider66 = subComponent.providerS
        val provider67 = subComponent.providerO
        // StateFactory consumes provider24, which ties this ScopedHelperA branch to the
        // FlowBuilderB built earlier. Its cached result then feeds ProviderGroupB.
        val provider68 = ProviderCache.provider(StateFactory(scopedHelperA, provider63, provider64, provider24, provider65, provider66, provider67, 1))
        val provider69 = subComponent.providerO
        val provider70 = subComponent.providerB
        val provider71 = ProviderCache.provider(ProviderGroupB(scopedHelperA, provider68, provider69, provider70, 1))

        val provider72 = subComponent.providerQ
        val provider73 = subComponent.providerP
        val provider74 = subComponent.providerB
        // StateBuilder joins the ProviderGroupC and ProviderGroupB branches with providerQ,
        // providerP and providerB, and is stored in field6 as built.
        val stateBuilder = StateBuilder(scopedRepositoryB, provider62, provider71, provider72, provider73, provider74, 6)
        result.field1 = provider33
        result.field2 = provider37
        result.field3 = provider41
        result.field4 = provider49
        result.field5 = provider57
        result.field6 = stateBuilder

        // Resolves the context provider before the bundle is handed out
        val contextHolder = provider74.get() as CoroutineContextHolder
        // Because provider74.get() runs before this return, a failing provider or a value that is
        // not a CoroutineContextHolder throws instead of handing out the bundle.
        return result
    }
}
