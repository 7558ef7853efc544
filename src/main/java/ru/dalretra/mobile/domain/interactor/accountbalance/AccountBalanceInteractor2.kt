package ru.dalretra.mobile.domain.interactor.accountbalance

import ru.dalretra.mobile.platform.Decimal

/**
 * Suspending calls load and recalculate a balance. Calls that take an AccountBalanceVO return an
 * adjusted value object.
 */
interface AccountBalanceInteractor2 {
    suspend fun loadBalance(accountId: String): AccountBalanceVO

    suspend fun recalculateBalance(item: AccountBalanceVO)

    fun increaseBalance(item: AccountBalanceVO, amount: Decimal): AccountBalanceVO

    fun setBalance(item: AccountBalanceVO, amount: Decimal): AccountBalanceVO

    fun decreaseBalance(item: AccountBalanceVO, amount: Decimal): AccountBalanceVO
}
