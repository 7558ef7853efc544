/*
 * Handles a correction amount entered on the account balance screen, working backwards from the
 * correction to the balance. A negative input counts as zero. The balance is rebuilt from the
 * correction and the size of the limit, and the target is shifted so target plus balance stays the
 * same. The result goes through AccountBalanceUpdater before it replaces the presenter's state.
 */
package ru.dalretra.mobile.presentation.view.accountbalance

import app.dalretra.util.Decimal
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceUpdater
import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalancePresenter
import unnamed.ValueHolder

internal class AccountBalanceScreenAccountBalanceScreenClosure2x1(
    private val presenter: AccountBalancePresenter,
) : (Decimal) -> Unit {
    override fun invoke(amount: Decimal) {
        // Ignored while no state exists.
        presenter.state.value?.let { state ->
            val correction = amount.coerceAtLeast(Decimal.ZERO)
            // The balance is the correction plus the limit
            val newBalance = correction + (state.limit?.amount?.abs() ?: Decimal.ZERO)
            // For example, correction 120, limit -30, old balance 100 and target 500 give balance
            // 150 and target 450. An input of -20 is treated as 0.
            presenter.mutableState.value = AccountBalanceUpdater.update(
                state.copy(
                    balance = ValueHolder(newBalance, state.balance.currency),
                    target = ValueHolder(state.target.amount - newBalance + state.balance.amount, state.balance.currency),
                    correction = ValueHolder(correction, state.balance.currency),
                )
            )
        }
    }
}
