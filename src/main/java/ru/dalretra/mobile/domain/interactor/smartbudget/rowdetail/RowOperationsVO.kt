package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount

/**
 * plannedOperations may itself be null, while transactions is always a list.
 */
data class RowOperationsVO(
    val totalPlanned: Amount,
    val plannedOperations: List<Any?>?,
    val totalTransactions: Amount,
    val transactions: List<Any?>
)
