/*
 * Turns a coroutine parent into a ValueHolderC whose value is a FlowBuilderB. invoke builds a
 * DataBuilder from four root providers and the launcher, and passes it through
 * ProviderCache.cached. It then wraps that result, with the settings provider, in FlowBuilderB,
 * and passes that through ProviderCache.cached as well. Both levels share one ScopedLauncherB on a
 * new main-thread scope.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.DataBuilder
import unnamed.FlowBuilderB
import unnamed.ProviderCache
import unnamed.ScopedLauncherB
import unnamed.ValueHolderC

internal class MainActivityOnCreateClosure4x1x1x24x1(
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
        val holder = ValueHolderC()
        val appComponent = DalreTra.appInstance.appComponent
        val launcher = ScopedLauncherB(scope)
        val root = appComponent.root
        val valueProvider = root.valueProvider
        val recurrenceProvider = root.recurrenceProvider
        val viewModelProvider = root.viewModelProvider
        val queryProvider = root.queryProvider
        // Unlike the other constructors here, DataBuilder takes the launcher as its last argument
        // rather than its first. FlowBuilderB receives the value returned by ProviderCache.cached,
        // not the raw DataBuilder.
        val dataProvider = ProviderCache.cached(
            DataBuilder(3, valueProvider, recurrenceProvider, viewModelProvider, queryProvider, launcher)
        )
        val settingsProvider = root.settingsProvider
        // The outer builder is also passed through ProviderCache.cached before it is stored.
        holder.value = ProviderCache.cached(FlowBuilderB(launcher, dataProvider, settingsProvider, 17))
        return holder
    }
}
