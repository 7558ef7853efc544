/*
 * Turns a coroutine parent into a ResultHolder whose factory is a CallbackBuilderB wired to
 * app-wide providers. invoke creates a scope on Dispatchers.Main.immediate under that parent and
 * wraps it in a ScopedStoreA. The same store goes to both FlowBuilderC and CallbackBuilderB, so
 * the two share it. Every provider is read from DalreTra.appInstance.appComponent.root, so that
 * component must exist before invoke runs.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CallbackBuilderB
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ErrorHandlerBuilder
import unnamed.FlowBuilderC
import unnamed.ResultHolder
import unnamed.ScopedStoreA

internal class MainActivityOnCreateClosure4x1x1x20x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), BalanceCorrectionTypeCallback {

    // Builds the components on a main-thread scope bound to the given parent.
    override fun invoke(input: Any?): Any? {
        // The cast throws if the input is null or not a CoroutineParent, before any scope is
        // created.
        val parent = input as CoroutineParent
        val activity = this.receiver as MainActivity
        val routes = MainActivity.DEFAULT_ROUTES
        // Dispatchers.Main.immediate runs dispatched work straight away when the caller is already
        // on the main thread, instead of posting it to a later loop pass.
        val scope = CoroutineScopeFactory.create(null, 1, null, Dispatchers.Main.immediate, parent)
        val holder = ResultHolder()
        val appComponent = DalreTra.appInstance.appComponent
        val store = ScopedStoreA(scope, true, ErrorHandlerBuilder(21))
        val root = appComponent.root
        val stateHolder = root.stateHolder
        val valueProvider = root.valueProvider
        val dataProvider = root.dataProvider
        val settingsProvider = root.settingsProvider
        val queryProvider = root.queryProvider
        val flowBuilder = FlowBuilderC(store, stateHolder, valueProvider, dataProvider, settingsProvider, queryProvider, 6)
        val paymentsProvider = root.paymentsProvider
        holder.factory = CallbackBuilderB(store, flowBuilder, paymentsProvider, 18)
        return holder
    }
}
