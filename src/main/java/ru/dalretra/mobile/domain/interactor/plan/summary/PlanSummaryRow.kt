/*
 * Holds one serializable plan summary row: fact, plan, residue and payments-sum amounts in
 * Currency.Data, a flag for insufficient payments, optional budget and plan row ids, an optional
 * chart and an icon variant.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import app.budget.Instrument2 as Currency
import kotlinx.serialization.Serializable
import amount.Amount
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanRow

/**
 * Both budgetId and planId are nullable, so a row may link to either, both or neither.
 */
@Serializable
data class PlanSummaryRow(
    val icon: Icon,
    val title: String,
    val isIncome: Boolean,
    val fact: Amount<Currency.Data>,
    val plan: Amount<Currency.Data>,
    val residue: Amount<Currency.Data>,
    val paymentsSum: Amount<Currency.Data>,
    val isNotEnoughForPayments: Boolean,
    val budgetId: BudgetRow.RowId?,
    val planId: PlanRow.Id?,
    val chart: Chart?,
) {
    /**
     * value and excessValue are plain Floats, and no range is enforced here; dayPosition may be
     * null.
     */
    @Serializable
    data class Chart(
        val value: Float,
        val excessValue: Float,
        val isIncome: Boolean,
        val planSum: Amount<Currency.Data>,
        val isForecast: Boolean,
        val paymentsSum: Amount<Currency.Data>,
        val isNotEnoughForPayments: Boolean,
        val dayPosition: Float?,
    )

    /**
     * Icon is sealed, so a when over it can be exhaustive; eight variants are singletons, and only
     * Debt and Category carry data.
     */
    @Serializable
    sealed class Icon {
        @Serializable object Savings : Icon()
        @Serializable object Loans : Icon()
        @Serializable object Others : Icon()
        @Serializable object ChildCategory : Icon()
        @Serializable object OpeningBalance : Icon()
        @Serializable object Uncategorized : Icon()
        @Serializable object Transfer : Icon()
        @Serializable object Unplanned : Icon()
        @Serializable data class Debt(val isIncome: Boolean) : Icon()
        @Serializable data class Category(val id: String?, val name: String) : Icon()
    }
}
