package ru.dalretra.mobile.domain.service.balance

import ru.dalretra.mobile.platform.Decimal

/**
 * Элемент баланса.
 */
data class AccountBalanceItem(
    val isDebt: Boolean,
    val isInBalance: Boolean,
    val balanceInMainCurrency: Decimal,
    val availableInMainCurrency: Decimal?
)
