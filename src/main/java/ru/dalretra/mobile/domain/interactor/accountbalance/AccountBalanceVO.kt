package ru.dalretra.mobile.domain.interactor.accountbalance

import amount.Amount

/**
 * Balance figures in one currency; available and creditLimit are null unless shown.
 */
data class AccountBalanceVO(
    val id: String,
    val title: String,
    val balance: Amount,
    val startBalance: Amount,
    val transactionSum: Amount,
    val available: Amount?,
    val creditLimit: Amount?
)
