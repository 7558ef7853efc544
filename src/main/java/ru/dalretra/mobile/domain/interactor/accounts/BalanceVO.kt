package ru.dalretra.mobile.domain.interactor.accounts

import amount.Amount
import app.accounts.view.BalanceReport

/**
 * Balance figures for the accounts screen along with account counts.
 */
data class BalanceVO(
    val balance: Amount,
    val have: Amount,
    val available: Amount?,
    val balanceReport: BalanceReport,
    val userAccountsCount: Int,
    val balanceAccountsCount: Int
)
