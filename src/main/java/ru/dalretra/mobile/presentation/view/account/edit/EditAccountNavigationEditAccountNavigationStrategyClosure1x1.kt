/*
 * Wraps a bound function reference as a no-argument callback. Each call casts the bound receiver
 * to Navigator and navigates to the strategy target with request code 10.
 */
package ru.dalretra.mobile.presentation.view.account.edit

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.CategoryNavigationTarget
import unnamed.Navigator
import unnamed.RequestCode

/**
 * A receiver that is not a Navigator makes invoke throw ClassCastException.
 */
internal class EditAccountNavigationEditAccountNavigationStrategyClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : AdaptedFunctionReference(arity, receiver, owner, name, signature, flags), () -> Unit {
    // The bound receiver of the adapted reference is the navigator.
    override fun invoke() {
        (receiver as Navigator).navigate(CategoryNavigationTarget.STRATEGY_TARGET, RequestCode(10))
    }
}
