package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount

/**
 * lastExpense and averageExpense are nullable; sum and residue are always present.
 */
data class RowEditVO(
    val sum: Amount,
    val residue: Amount,
    val lastExpense: Amount?,
    val averageExpense: Amount?
)
