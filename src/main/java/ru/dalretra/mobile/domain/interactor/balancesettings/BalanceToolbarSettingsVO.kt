/*
 * Holds the balance and have amounts and an optional available amount, all typed by
 * Instrument2.Data, plus a BalanceMode that is one of BALANCE, HAVE or HIDDEN.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import amount.Amount
import app.budget.Instrument2

/**
 * Only available is nullable, so readers must handle its absence while balance and have are always
 * present.
 */
data class BalanceToolbarSettingsVO(
    val balance: Amount<Instrument2.Data>,
    val have: Amount<Instrument2.Data>,
    val available: Amount<Instrument2.Data>?,
    val balanceMode: BalanceMode
) {
    enum class BalanceMode {
        BALANCE,
        HAVE,
        HIDDEN
    }
}
