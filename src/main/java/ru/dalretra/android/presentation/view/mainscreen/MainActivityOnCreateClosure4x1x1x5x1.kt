/*
 * Turns a coroutine parent into a ResultHolderD with six results built on one main-thread scope.
 * That scope is wrapped in two separate ScopedLauncherA instances. first, second and sixth are
 * built on scopeA, and ProviderCache.cached is applied to both them and their inner flows. third,
 * fourth and fifth are built on scopeB without ProviderCache. Providers are read from the same app
 * component root several times along the way. All six fields are set only once every builder
 * exists.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CallbackBuilderB
import unnamed.CallbackBuilderE
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FlowBuilderB
import unnamed.FlowBuilderD
import unnamed.FlowBuilderE
import unnamed.ProviderBuilderA
import unnamed.ProviderCache
import unnamed.ResultHolderD
import unnamed.ScopedLauncherA

internal class MainActivityOnCreateClosure4x1x1x5x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), BalanceCorrectionTypeCallback {

    // Builds the components on a main-thread scope bound to the given parent.
    override fun invoke(input: Any?): Any? {
        val parent = input as CoroutineParent
        val activity = this.receiver as MainActivity
        val routes = MainActivity.DEFAULT_ROUTES
        val scope = CoroutineScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, parent)
        val holder = ResultHolderD()
        val appComponent = DalreTra.appInstance.appComponent
        // scopeA and scopeB are distinct launcher objects over the same scope.
        val scopeA = ScopedLauncherA(scope, false)
        val scopeB = ScopedLauncherA(scope, false)
        val root = appComponent.root
        val valueProvider = root.valueProvider
        val dataProvider = root.dataProvider
        val queryProvider = root.queryProvider
        val zoneProvider = root.zoneProvider
        // zoneFlow is passed through ProviderCache.cached before it is nested in first.
        val zoneFlow = ProviderCache.cached(FlowBuilderD(scopeA, valueProvider, dataProvider, queryProvider, zoneProvider, 18))
        val settingsProvider = root.settingsProvider
        val widgetProvider = root.widgetProvider
        val first = ProviderCache.cached(ProviderBuilderA(scopeA, zoneFlow, settingsProvider, widgetProvider, 0))
        // These getters are read again from the same root. Whether they return the earlier
        // instances depends on root.
        val laterValueProvider = root.valueProvider
        val laterZoneProvider = root.zoneProvider
        val laterQueryProvider = root.queryProvider
        val queryFlow = ProviderCache.cached(FlowBuilderE(scopeA, laterValueProvider, laterZoneProvider, laterQueryProvider, 26))
        val laterSettingsProvider = root.settingsProvider
        val second = ProviderCache.cached(FlowBuilderB(scopeA, queryFlow, laterSettingsProvider, 0))
        // The short names below are reused by several builders, so values and queries each feed
        // two flows.
        val values = root.valueProvider
        val queries = root.queryProvider
        val data = root.dataProvider
        val settings = root.settingsProvider
        // dataFlow and zoneQueryFlow stay outside ProviderCache, like the CallbackBuilderB
        // instances that wrap them.
        val dataFlow = FlowBuilderE(scopeB, values, data, queries, 10)
        val third = CallbackBuilderB(scopeB, dataFlow, settings, 7)
        val zones = root.zoneProvider
        val zoneQueryFlow = FlowBuilderE(scopeB, values, queries, zones, 9)
        val fourth = CallbackBuilderB(scopeB, zoneQueryFlow, settings, 6)
        // fifth takes only the launcher and a number, with no providers.
        val fifth = CallbackBuilderE(scopeB, 0)
        // zoneDataFlow gets the same four sources as zoneFlow, in a different order.
        val zoneDataFlow = ProviderCache.cached(FlowBuilderD(scopeA, zones, values, data, queries, 19))
        val lastSettingsProvider = root.settingsProvider
        val lastWidgetProvider = root.widgetProvider
        val sixth = ProviderCache.cached(ProviderBuilderA(scopeA, zoneDataFlow, lastSettingsProvider, lastWidgetProvider, 1))
        // The holder is filled in the same order the results were built.
        holder.first = first
        holder.second = second
        holder.third = third
        holder.fourth = fourth
        holder.fifth = fifth
        holder.sixth = sixth
        return holder
    }
}
