/*
 * A callable reference that, when invoked, navigates its bound RouterNavigator receiver to the
 * transfer screen.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.MainScreen
import unnamed.NavigateOptionsLambda
import unnamed.RouterNavigator

internal class TransactionDetailsNavigationMakeTransferClosure1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast requires the receiver to be a non-null RouterNavigator; otherwise invoke throws.
     */
    override fun invoke() {
        (receiver as RouterNavigator).navigate(MainScreen.TRANSFER, NavigateOptionsLambda(18))
    }
}
