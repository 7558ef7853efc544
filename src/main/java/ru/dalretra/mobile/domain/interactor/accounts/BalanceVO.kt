/*
 * Bundles headline balance, have and optional available amounts with the full BalanceReport and
 * two account counts.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import amount.Amount
import app.budget.Instrument2
import app.accounts.view.BalanceReport

data class BalanceVO(
    val balance: Amount<Instrument2.Data>,
    val have: Amount<Instrument2.Data>,
    val available: Amount<Instrument2.Data>?,
    val balanceReport: BalanceReport,
    val userAccountsCount: Int,
    val balanceAccountsCount: Int
)
