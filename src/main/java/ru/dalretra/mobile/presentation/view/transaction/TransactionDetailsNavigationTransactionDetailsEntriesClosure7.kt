/*
 * Calling it casts the bound receiver to a navigator and sends it to the primary route with a
 * fixed Action argument.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlin.jvm.internal.AdaptedFunctionReference
import unnamed.Action
import unnamed.MainScreen
import unnamed.RouterNavigator

// Bound reference that navigates the held navigator to the primary route.
internal class TransactionDetailsNavigationTransactionDetailsEntriesClosure7(
	arity: Int,
	boundReceiver: Any?,
	owner: Class<*>,
	name: String,
	signature: String,
	flags: Int,
) : AdaptedFunctionReference(arity, boundReceiver, owner, name, signature, flags), () -> Unit {
	/**
	 * A bound receiver of any other type makes this cast throw ClassCastException.
	 */
	override fun invoke() {
		(receiver as RouterNavigator).navigate(MainScreen.primaryRoute, Action(29))
	}
}
