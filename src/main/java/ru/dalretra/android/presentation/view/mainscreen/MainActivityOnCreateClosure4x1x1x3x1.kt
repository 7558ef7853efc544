/*
 * Turns a coroutine parent into a ResultHolderC with three results, all sharing one
 * ScopedLauncherB on a new main-thread scope. first is the deepest tree: a ComponentB, and a
 * ComponentA built from a chain of user flow to view flow, combined in FlowBuilderC. second pairs
 * a query flow with a state flow in CallbackBuilderD. third wraps a settings flow in
 * ValueProvider. All providers come from the app component root, and each builder is created after
 * the values it takes.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.ComponentA
import ru.dalretra.android.presentation.subcomponents.ComponentB
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CallbackBuilderD
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FlowBuilderC
import unnamed.FlowBuilderD
import unnamed.FlowBuilderE
import unnamed.ResultHolderC
import unnamed.ScopedLauncherB
import unnamed.ValueProvider

internal class MainActivityOnCreateClosure4x1x1x3x1(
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
        val holder = ResultHolderC()
        val appComponent = DalreTra.appInstance.appComponent
        // One launcher is shared by every component and flow built below.
        val launcher = ScopedLauncherB(scope)
        val root = appComponent.root
        val valueProvider = root.valueProvider
        val dataProvider = root.dataProvider
        val widgetProvider = root.widgetProvider
        val settingsProvider = root.settingsProvider
        val queryProvider = root.queryProvider
        val paymentsProvider = root.paymentsProvider
        // mainComponent takes seven providers plus the launcher, and feeds first.
        val mainComponent = ComponentB(
            launcher, valueProvider, dataProvider, widgetProvider, settingsProvider, queryProvider, paymentsProvider, 0
        )
        val userProvider = root.userProvider
        val viewProvider = root.viewProvider
        // The user flow must come before viewFlow, which takes it as an argument.
        val userFlow = FlowBuilderE(launcher, userProvider, viewProvider, queryProvider, 2)
        val favoritesProvider = root.favoritesProvider
        val stateHolder = root.stateHolder
        // viewFlow combines the user flow with the favorites and state sources, and is passed on
        // to ComponentA.
        val viewFlow = FlowBuilderC(launcher, valueProvider, viewProvider, userFlow, favoritesProvider, stateHolder, dataProvider)
        // secondaryComponent wraps viewFlow with the data and payments providers.
        val secondaryComponent = ComponentA(launcher, viewFlow, dataProvider, paymentsProvider, 0)
        // first joins both components with widgetProvider, settingsProvider and paymentsProvider.
        val first = FlowBuilderC(launcher, mainComponent, secondaryComponent, widgetProvider, settingsProvider, paymentsProvider, 0)
        val queryFlow = FlowBuilderE(launcher, valueProvider, queryProvider, dataProvider, 1)
        val stateFlow = FlowBuilderD(launcher, valueProvider, stateHolder, dataProvider, queryProvider, 0)
        // second combines queryFlow and stateFlow, which share valueProvider, dataProvider and
        // queryProvider.
        val second = CallbackBuilderD(launcher, queryFlow, stateFlow, settingsProvider, paymentsProvider, 0)
        val settingsFlow = FlowBuilderE(launcher, valueProvider, settingsProvider, queryProvider, 0)
        // third is a ValueProvider wrapped around the settings flow.
        val third = ValueProvider(launcher, settingsFlow, 0)
        // The holder's fields are set only at the end, after every result has been built.
        holder.first = first
        holder.second = second
        holder.third = third
        return holder
    }
}
