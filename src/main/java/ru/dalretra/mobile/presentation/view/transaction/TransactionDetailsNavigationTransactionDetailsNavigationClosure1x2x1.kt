/*
 * A function object that, when invoked, navigates its bound RouterNavigator receiver to the
 * primary transaction screen.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigateOptionsLambda
import unnamed.RouterNavigator
import unnamed.TransactionScreen

/**
 * The constructor arguments go straight to AdaptedFunctionReference; invoke uses only the stored
 * receiver.
 */
internal class TransactionDetailsNavigationTransactionDetailsNavigationClosure1x2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * Throws if the receiver is null or not a RouterNavigator.
     */
    override fun invoke() {
        (receiver as RouterNavigator).navigate(TransactionScreen.PRIMARY, NavigateOptionsLambda(10))
    }
}
