/*
 * Bundles four instrument-tagged amounts for a budget row's details; as a data class, equality
 * compares all four.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import app.budget.Instrument2

data class RowDetailsVO(
    val sum: Amount<Instrument2.Data>,
    val budget: Amount<Instrument2.Data>,
    val fact: Amount<Instrument2.Data>,
    val planned: Amount<Instrument2.Data>
)
