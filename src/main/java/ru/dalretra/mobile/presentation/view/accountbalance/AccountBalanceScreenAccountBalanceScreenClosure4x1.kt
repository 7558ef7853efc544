/*
 * Keeps the presenter's checked flag in step with a confirmation toggle, and skips the update when
 * no state exists.
 */
package ru.dalretra.mobile.presentation.view.accountbalance

import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalancePresenter

internal class AccountBalanceScreenAccountBalanceScreenClosure4x1(
    private val presenter: AccountBalancePresenter,
) : (Boolean) -> Unit {
    override fun invoke(isConfirmed: Boolean) {
        presenter.state.value?.let { state ->
            if (state.isChecked != isConfirmed) {
                presenter.mutableState.value = state.copy(isChecked = isConfirmed)
            }
        }
    }
}
