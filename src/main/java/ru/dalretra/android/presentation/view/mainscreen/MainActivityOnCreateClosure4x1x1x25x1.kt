/*
 * Turns a coroutine parent into a ResultHolderB that carries four callback builders, all sharing
 * one ScopedStoreB on a new main-thread scope. invoke first builds the profile builder, then a
 * limit builder that depends on it. Later builders are stacked on these two. The single
 * limitBuilder instance feeds every one of the four results, directly or through a wrapper, so
 * they share its state. Each builder must be created after the values it takes, which fixes the
 * order of the steps.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CallbackBuilderA
import unnamed.CallbackBuilderB
import unnamed.CallbackBuilderC
import unnamed.CallbackBuilderD
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FlowBuilderA
import unnamed.FlowBuilderC
import unnamed.ResultHolderB
import unnamed.ScopedStoreB

internal class MainActivityOnCreateClosure4x1x1x25x1(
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
        val holder = ResultHolderB()
        val appComponent = DalreTra.appInstance.appComponent
        // This one store is passed to every builder in this method.
        val store = ScopedStoreB(scope)
        val root = appComponent.root
        val profileProvider = root.profileProvider
        val syncProvider = root.syncProvider
        // profileBuilder is used twice: inside limitBuilder and inside profileFlow.
        val profileBuilder = CallbackBuilderA(store, profileProvider, syncProvider, 8)
        val valueProvider = root.valueProvider
        val limitProvider = root.limitProvider
        val filterProvider = root.filterProvider
        val queryProvider = root.queryProvider
        // limitBuilder takes profileBuilder, so it has to be built after it.
        val limitBuilder = FlowBuilderC(store, valueProvider, limitProvider, profileBuilder, filterProvider, queryProvider, 3)
        val exchangeProvider = root.exchangeProvider
        val themeProvider = root.themeProvider
        val settingsProvider = root.settingsProvider
        val exchangeBuilder = FlowBuilderC(store, exchangeProvider, themeProvider, valueProvider, limitBuilder, settingsProvider, queryProvider)
        val widgetProvider = root.widgetProvider
        val paymentsProvider = root.paymentsProvider
        // first combines exchangeBuilder with limitBuilder, widgetProvider and paymentsProvider.
        val first = CallbackBuilderD(store, exchangeBuilder, limitBuilder, widgetProvider, paymentsProvider, 4)
        // second reaches limitBuilder through this CallbackBuilderC wrapper.
        val limitCallback = CallbackBuilderC(store, limitBuilder, queryProvider, 0)
        val second = CallbackBuilderB(store, limitCallback, paymentsProvider, 5)
        // profileFlow brings profileBuilder and limitBuilder together again, and third builds on
        // it.
        val profileFlow = FlowBuilderA(store, profileBuilder, valueProvider, limitBuilder, queryProvider)
        val third = CallbackBuilderD(store, profileFlow, limitBuilder, widgetProvider, paymentsProvider, 2)
        // A second CallbackBuilderC over the same limitBuilder. It differs from limitCallback only
        // in its last argument.
        val limitQueryCallback = CallbackBuilderC(store, limitBuilder, queryProvider, 1)
        // fourth gets settingsProvider in the slot where first and third get widgetProvider.
        val fourth = CallbackBuilderD(store, limitQueryCallback, limitBuilder, settingsProvider, paymentsProvider, 3)
        // The four fields are filled only after every builder exists, so the holder is returned
        // fully set.
        holder.first = first
        holder.second = second
        holder.third = third
        holder.fourth = fourth
        return holder
    }
}
