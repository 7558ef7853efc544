/*
 * Builds a no-argument function bound to one presenter; each call makes it perform an
 * AccountDetailsIndexAction.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsIndexAction
import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter

internal class AccountDetailsScreenAccountDetailsScreenClosure7x4x1x1x1x1(private val receiver: AccountDetailsPresenter) : () -> Unit {
    override fun invoke() {
        // The action is built from the same presenter and the fixed value 2, next to 0 and 1 in
        // the sibling closures.
        receiver.perform(AccountDetailsIndexAction(receiver, 2))
    }
}
