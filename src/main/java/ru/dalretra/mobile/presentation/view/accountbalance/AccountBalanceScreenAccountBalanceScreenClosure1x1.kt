/*
 * Handles a new balance amount entered on the account balance screen. It builds a copy of the
 * presenter's state with the new balance, a shifted target and a recomputed correction, all in the
 * balance's currency. It then passes that copy through AccountBalanceUpdater before publishing it.
 */
package ru.dalretra.mobile.presentation.view.accountbalance

import app.dalretra.util.Decimal
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceUpdater
import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalancePresenter
import unnamed.ValueHolder

internal class AccountBalanceScreenAccountBalanceScreenClosure1x1(
    private val presenter: AccountBalancePresenter,
) : (Decimal) -> Unit {
    override fun invoke(amount: Decimal) {
        // Does nothing while the presenter has no state yet.
        presenter.state.value?.let { state ->
            val newTarget = state.target.amount - amount + state.balance.amount
            // The target moves opposite to the balance, so target plus balance stays the same. For
            // example, balance 100, target 500 and new amount 150 give target 450, and with limit
            // -30 the correction is 120.
            presenter.mutableState.value = AccountBalanceUpdater.update(
                state.copy(
                    balance = ValueHolder(amount, state.balance.currency),
                    target = ValueHolder(newTarget, state.balance.currency),
                    // Correction is the new balance without the limit, never below zero
                    correction = ValueHolder(
                        (amount - (state.limit?.amount?.abs() ?: Decimal.ZERO)).coerceAtLeast(Decimal.ZERO),
                        state.balance.currency
                    ),
                )
            )
        }
    }
}
