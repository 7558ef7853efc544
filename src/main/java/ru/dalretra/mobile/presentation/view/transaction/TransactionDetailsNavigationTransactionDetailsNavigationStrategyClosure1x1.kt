/*
 * A no-argument callable that, when invoked, sends its bound RouterNavigator receiver to the
 * strategy transaction screen.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.NavigateOptionsLambda
import unnamed.RouterNavigator
import unnamed.TransactionScreen

/**
 * The constructor only forwards the reference's metadata to AdaptedFunctionReference; receiver is
 * the one value invoke reads.
 */
internal class TransactionDetailsNavigationTransactionDetailsNavigationStrategyClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    /**
     * The cast throws when the receiver is null or of another type.
     */
    override fun invoke() {
        (receiver as RouterNavigator).navigate(TransactionScreen.STRATEGY, NavigateOptionsLambda(12))
    }
}
