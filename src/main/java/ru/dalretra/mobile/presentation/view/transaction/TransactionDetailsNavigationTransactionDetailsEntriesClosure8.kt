/*
 * Calling it casts the bound receiver to a navigator and sends it to the secondary route, passing
 * ScreenParams built with zero.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.MainScreen
import unnamed.RouterNavigator
import unnamed.ScreenParams

// Bound reference that navigates the held navigator to the secondary route.
internal class TransactionDetailsNavigationTransactionDetailsEntriesClosure8(
	arity: Int,
	boundReceiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : AdaptedFunctionReference(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
	/**
	 * The receiver must be a RouterNavigator; any other bound object makes the cast throw
	 * ClassCastException.
	 */
	override fun invoke() {
		(receiver as RouterNavigator).navigate(MainScreen.secondaryRoute, ScreenParams(0))
	}
}
