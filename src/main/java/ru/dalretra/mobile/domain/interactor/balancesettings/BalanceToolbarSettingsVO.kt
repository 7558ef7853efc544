package ru.dalretra.mobile.domain.interactor.balancesettings

import amount.Amount

data class BalanceToolbarSettingsVO(
    val balance: Amount,
    val have: Amount,
    val available: Amount?,
    val balanceMode: BalanceMode
) {
    enum class BalanceMode {
        BALANCE,
        HAVE,
        HIDDEN
    }
}
