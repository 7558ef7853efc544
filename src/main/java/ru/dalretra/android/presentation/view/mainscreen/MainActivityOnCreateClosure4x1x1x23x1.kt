/*
 * Turns a coroutine parent into a ValueHolderB whose value is a FlowBuilderA. invoke wraps a new
 * main-thread scope in one ScopedLauncherB. It collects eleven providers from the app component
 * root into a BundleBuilder, then wraps that bundle together with the settings and payments
 * providers in FlowBuilderA. The same launcher goes to both, so they share one scope. The root
 * must already be initialised when invoke runs.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.BundleBuilder
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.FlowBuilderA
import unnamed.ScopedLauncherB
import unnamed.ValueHolderB

internal class MainActivityOnCreateClosure4x1x1x23x1(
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
        val holder = ValueHolderB()
        val appComponent = DalreTra.appInstance.appComponent
        // One launcher is shared by the bundle and by the flow built on top of it.
        val launcher = ScopedLauncherB(scope)
        val root = appComponent.root
        val valueProvider = root.valueProvider
        val stateHolder = root.stateHolder
        val ledgerProvider = root.ledgerProvider
        val zoneProvider = root.zoneProvider
        val notesStateHolder = root.notesStateHolder
        val dataProvider = root.dataProvider
        val orderProvider = root.orderProvider
        val syncProvider = root.syncProvider
        val settingsProvider = root.settingsProvider
        val queryProvider = root.queryProvider
        val filterProvider = root.filterProvider
        // The arguments go in a fixed order, with the launcher first, and must match
        // BundleBuilder's constructor. Swapping two providers of the same type would still
        // compile.
        val bundleBuilder = BundleBuilder(
            launcher, valueProvider, stateHolder, ledgerProvider, zoneProvider, notesStateHolder,
            dataProvider, orderProvider, syncProvider, settingsProvider, queryProvider, filterProvider
        )
        val paymentsProvider = root.paymentsProvider
        // settingsProvider reaches FlowBuilderA twice: directly here and inside bundleBuilder.
        holder.value = FlowBuilderA(launcher, bundleBuilder, settingsProvider, paymentsProvider, 1)
        return holder
    }
}
