/*
 * Handles a limit entered on the account balance screen. The value is floored at zero and stored
 * as the new limit in the balance's currency. The correction is recomputed as balance minus limit,
 * floored at zero, while balance and target stay as they are.
 */
package ru.dalretra.mobile.presentation.view.accountbalance

import app.dalretra.util.Decimal
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceUpdater
import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalancePresenter
import unnamed.ValueHolder

internal class AccountBalanceScreenAccountBalanceScreenClosure3x1(
    private val presenter: AccountBalancePresenter,
) : (Decimal) -> Unit {
    override fun invoke(intent: Decimal) {
        presenter.state.value?.let { state ->
            val clamped = intent.coerceAtLeast(Decimal.ZERO)
            // For example, balance 100 with limit 130 gives correction 0, and a limit of -10 is
            // stored as 0, giving correction 100.
            presenter.mutableState.value = AccountBalanceUpdater.update(
                state.copy(
                    correction = ValueHolder(
                        (state.balance.amount - clamped).coerceAtLeast(Decimal.ZERO),
                        state.balance.currency
                    ),
                    limit = ValueHolder(clamped, state.balance.currency),
                )
            )
        }
    }
}
