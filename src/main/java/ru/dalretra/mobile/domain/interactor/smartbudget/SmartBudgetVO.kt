/*
 * Holds a monthly smart-budget snapshot as immutable, serializable data classes: totals for the
 * period, available money in one of two shapes, and lists of planned, regular and predicted rows.
 * The classes only carry values; nothing here computes them.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

import app.budget.Instrument2.Data as Currency
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import amount.Amount
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.PlatformDate

@Serializable
data class SmartBudgetVO(
    val period: MonthPeriod,
    val nextPeriodStart: PlatformDate,
    val totalExpenses: Amount<Currency>,
    val freeMoney: Amount<Currency>,
    val dailyExpense: Amount<Currency>,
    val todayAvailable: Amount<Currency>,
    val accumulated: Amount<Currency>,
    val available: AvailableMoney,
    val plannedOutcomes: List<PlannedRow>,
    val regularOutcomes: List<BudgetedRow>,
    val predictedTransactions: List<PredictedRow>,

    val calculationMethod: SmartBudgetCalculationMethod,
    val periodType: SmartBudgetPeriod,
    val totalFree: Amount<Currency>
) {
    /**
     * Sealed, so any AvailableMoney value is exactly one of the two subclasses below. Each
     * subclass passes its own available to the base constructor, so the base and overriding
     * properties hold the same amount.
     */
    @Serializable
    sealed class AvailableMoney(
        // The base value is written under its own key, apart from the subclasses' "available"
        @SerialName("avail") open val available: Amount<Currency>
    ) {
        @Serializable
        data class BudgetLimit(
            override val available: Amount<Currency>,
            val budgetLimit: Amount<Currency>,
            val factOutcome: Amount<Currency>
        ) : AvailableMoney(available)

        /**
         * Unlike BudgetLimit, this variant carries balance, incomes and limit beside available.
         */
        @Serializable
        data class Balance(
            override val available: Amount<Currency>,
            val balance: Amount<Currency>,
            val incomes: Amount<Currency>,
            val limit: Amount<Currency>
        ) : AvailableMoney(available)
    }

    /**
     * Every field but category and amount may be null, so consumers must handle a prediction with
     * no payee, date, repetition or accounts.
     */
    @Serializable
    data class PredictedRow(
        val category: CategoryDO,
        val amount: Amount<Currency>,
        val payee: TransactionPayee?,
        val date: PlatformDate?,
        val repetitionPeriod: Period?,
        val incomeAccountId: String?,
        val outcomeAccountId: String?
    )

    @Serializable
    data class BudgetedRow(
        val budgetId: BudgetRow.RowId,
        val category: CategoryDO,
        val budget: Amount<Currency>,
        val fact: Amount<Currency>,
        val residue: Amount<Currency>,
        val planned: Amount<Currency>,
        val processed: Amount<Currency>,
        val deltaResidue: Amount<Currency>,
        val plannedCount: Int,
        val childrenResidue: Amount<Currency>
    ) {
        /**
         * Computed with no backing field, so it is not serialized. It is true only for a Tag row
         * id with a non-null tagId. Any other type fails the safe cast and yields false.
         */
        val isBudgeted: Boolean
            get() = (budgetId.type as? BudgetRow.Type.Tag)?.tagId != null
    }

    /**
     * Because operationIds is a Set, duplicate ids collapse. budgetedRow is null when the planned
     * row has no linked budget row.
     */
    @Serializable
    data class PlannedRow(
        val operationIds: Set<String>,
        val category: CategoryDO,
        val date: String,
        val sum: Amount<Currency>,
        val budgetedRow: BudgetedRow?,
        val firstDate: PlatformDate
    )
}
