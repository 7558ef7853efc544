/*
 * Balance figures for one account, all in its instrument; loadBalance leaves available and
 * creditLimit null unless a credit limit applies.
 */
package ru.dalretra.mobile.domain.interactor.accountbalance

import amount.Amount
import app.budget.Instrument2

data class AccountBalanceVO(
    val id: String,
    val title: String,
    val balance: Amount<Instrument2.Data>,
    val startBalance: Amount<Instrument2.Data>,
    val transactionSum: Amount<Instrument2.Data>,
    val available: Amount<Instrument2.Data>?,
    val creditLimit: Amount<Instrument2.Data>?
)
