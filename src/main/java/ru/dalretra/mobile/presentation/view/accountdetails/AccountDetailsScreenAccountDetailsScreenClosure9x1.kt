/*
 * Adapts the presenter to a function of AccountMenuAction, so it can be passed where a menu
 * callback is expected.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsItemAction
import ru.dalretra.mobile.presentation.presenter.accountdetails.AccountDetailsPresenter
import unnamed.AccountMenuAction

internal class AccountDetailsScreenAccountDetailsScreenClosure9x1(private val receiver: AccountDetailsPresenter) : (AccountMenuAction) -> Unit {
    override fun invoke(menuAction: AccountMenuAction) {
        // The menu action is wrapped, together with the presenter, in an AccountDetailsItemAction,
        // which the presenter then performs.
        receiver.perform(AccountDetailsItemAction(receiver, menuAction))
    }
}
