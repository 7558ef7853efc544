/*
 * Immutable budget row for one currency instrument and one month, with optional title and parent
 * id, four Decimal amounts that default to zero, lock and hidden flags, and a progress value that
 * defaults to 0.0. Its Type enum sorts rows into outcome and income kinds, their totals,
 * NET_INCOME and BALANCE.
 */
package ru.dalretra.mobile.domain.interactor.budget

import amount.Currency2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Decimal

data class BudgetRow(
    val rowId: String,
    val type: Type,
    val instrument: Currency2,
    val month: MonthPeriod,
    val title: String? = null,
    val parent: String? = null,
    val planned: Decimal = Decimal.ZERO,
    val budget: Decimal = Decimal.ZERO,
    val rest: Decimal = Decimal.ZERO,
    val fact: Decimal = Decimal.ZERO,
    val isLocked: Boolean = false,
    val isHidden: Boolean = false,
    val progress: Double = 0.0,
) {
    /**
     * Empty companion; it lets extension functions be declared on BudgetRow.Companion.
     */
    companion object {}

    enum class Type {
        TOTAL_OUTCOME,
        OUTCOME,
        OUTCOME_TRANSFER,
        OUTCOME_DEBT,
        OUTCOME_FEE,
        TOTAL_OUTCOME_AND_TRANSFERS,
        TOTAL_INCOME,
        INCOME,
        INCOME_TRANSFER,
        INCOME_DEBT,
        INCOME_FEE,
        TOTAL_INCOME_AND_TRANSFERS,
        NET_INCOME,
        BALANCE,
        ;

        /**
         * True for the four income kinds, both income totals and NET_INCOME; every outcome kind,
         * both outcome totals and BALANCE give false.
         */
        val isIncome: Boolean
            get() = when(this) {
                INCOME,
                INCOME_TRANSFER,
                INCOME_DEBT,
                INCOME_FEE,
                TOTAL_INCOME,
                TOTAL_INCOME_AND_TRANSFERS,
                NET_INCOME -> true
                else -> false
            }
    }
}
