/*
 * Callback with no arguments that sends the navigator to the account balance route with a fixed
 * destination.
 */
package ru.dalretra.mobile.presentation.view.accountbalance

import unnamed.Destination
import unnamed.Navigator
import unnamed.Route

internal class AccountBalanceNavigationAccountBalanceClosure(
    private val navigator: Navigator,
) : () -> Unit {
    override fun invoke() {
        navigator.navigate(Route.accountBalance, Destination(12))
    }
}
