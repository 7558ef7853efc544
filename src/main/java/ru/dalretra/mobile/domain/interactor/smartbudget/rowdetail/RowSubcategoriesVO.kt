package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount

/**
 * A total paired with the list of subcategory entries.
 */
data class RowSubcategoriesVO(
    val total: Amount,
    val subcategories: List<Any?>
)
