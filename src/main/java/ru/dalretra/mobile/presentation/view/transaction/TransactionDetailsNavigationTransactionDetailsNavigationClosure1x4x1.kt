/*
 * When invoked, moves the router navigator held as the bound receiver to the secondary transaction
 * screen.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigateOptionsLambda
import unnamed.RouterNavigator
import unnamed.TransactionScreen

/**
 * All six constructor arguments are handed to the AdaptedFunctionReference base unchanged.
 */
internal class TransactionDetailsNavigationTransactionDetailsNavigationClosure1x4x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The receiver must be a non-null RouterNavigator for the cast to succeed.
     */
    override fun invoke() {
        (receiver as RouterNavigator).navigate(TransactionScreen.SECONDARY, NavigateOptionsLambda(11))
    }
}
