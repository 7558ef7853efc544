/*
 * Holds a row's sum and residue, which are always set, plus lastExpense and averageExpense, which
 * are nullable.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import app.budget.Instrument2

data class RowEditVO(
    val sum: Amount<Instrument2.Data>,
    val residue: Amount<Instrument2.Data>,
    val lastExpense: Amount<Instrument2.Data>?,
    val averageExpense: Amount<Instrument2.Data>?
)
