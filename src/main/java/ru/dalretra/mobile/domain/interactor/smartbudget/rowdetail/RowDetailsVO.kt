package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount

/**
 * Figures shown in a row's detail view, each as an Amount.
 */
data class RowDetailsVO(
    val sum: Amount,
    val budget: Amount,
    val fact: Amount,
    val planned: Amount
)
