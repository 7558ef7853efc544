/*
 * Pairs a total amount with an untyped subcategory list that cannot be null.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import app.budget.Instrument2

data class RowSubcategoriesVO(
    val total: Amount<Instrument2.Data>,
    val subcategories: List<Any?>
)
