/*
 * A no-argument function object that, when invoked, opens the payee screen through the router
 * navigator held as its bound receiver.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.MainScreen
import unnamed.NavigateOptionsLambda
import unnamed.RouterNavigator

internal class TransactionDetailsNavigationEditPayeeClosure1x1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The bound receiver must be a non-null RouterNavigator, or the cast throws.
     */
    override fun invoke() {
        (receiver as RouterNavigator).navigate(MainScreen.PAYEE, NavigateOptionsLambda(14))
    }
}
