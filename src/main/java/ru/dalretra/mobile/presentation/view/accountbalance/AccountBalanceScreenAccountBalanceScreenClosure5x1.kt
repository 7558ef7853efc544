/*
 * Callback with no arguments that asks the presenter to save. The saving itself happens inside
 * AccountBalancePresenter.save.
 */
package ru.dalretra.mobile.presentation.view.accountbalance

import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalancePresenter

internal class AccountBalanceScreenAccountBalanceScreenClosure5x1(
    private val presenter: AccountBalancePresenter,
) : () -> Unit {
    override fun invoke() {
        presenter.save()
    }
}
