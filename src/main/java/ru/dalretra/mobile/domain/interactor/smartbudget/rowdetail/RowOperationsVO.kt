/*
 * Pairs planned operations and transactions with their totals; only plannedOperations may be null,
 * and list elements are untyped.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import app.budget.Instrument2

data class RowOperationsVO(
    val totalPlanned: Amount<Instrument2.Data>,
    val plannedOperations: List<Any?>?,
    val totalTransactions: Amount<Instrument2.Data>,
    val transactions: List<Any?>
)
