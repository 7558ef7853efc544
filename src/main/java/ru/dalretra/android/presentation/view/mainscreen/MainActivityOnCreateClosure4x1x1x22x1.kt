/*
 * Turns a coroutine parent into a ValueHolderA whose value is a CallbackBuilderB. invoke wraps a
 * new main-thread scope in a ScopedLauncherB. That one launcher is passed to an inner
 * CallbackBuilderA built from the order and query providers, and to the outer builder that wraps
 * it with the payments provider. All providers come from DalreTra.appInstance.appComponent.root.
 */
package ru.dalretra.android.presentation.view.mainscreen

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.Dispatchers
import ru.dalretra.android.DalreTra
import unnamed.BalanceCorrectionTypeCallback
import unnamed.CallbackBuilderA
import unnamed.CallbackBuilderB
import unnamed.CoroutineParent
import unnamed.CoroutineScopeFactory
import unnamed.ScopedLauncherB
import unnamed.ValueHolderA

internal class MainActivityOnCreateClosure4x1x1x22x1(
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
        val holder = ValueHolderA()
        val appComponent = DalreTra.appInstance.appComponent
        // This single launcher goes to both builders below, so they share one scope.
        val launcher = ScopedLauncherB(scope)
        val root = appComponent.root
        val orderProvider = root.orderProvider
        val queryProvider = root.queryProvider
        val callbackBuilder = CallbackBuilderA(launcher, orderProvider, queryProvider, 0)
        val paymentsProvider = root.paymentsProvider
        // Only the outer builder is stored, so callers reach callbackBuilder only through it.
        holder.value = CallbackBuilderB(launcher, callbackBuilder, paymentsProvider, 1)
        return holder
    }
}
