/*
 * Builds a no-argument function bound to one presenter; each call dispatches an
 * AccountDetailsCallback to that presenter.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter
import unnamed.AccountDetailsCallback

internal class AccountDetailsScreenAccountDetailsScreenClosure7x1x1x1(private val receiver: AccountDetailsPresenter) : () -> Unit {
    override fun invoke() {
        // The callback is built from the same presenter plus the fixed value 4.
        receiver.dispatch(AccountDetailsCallback(receiver, 4))
    }
}
