/*
 * Holds the immutable state a plan summary screen renders: period headers, a count of calendar
 * operations, and one of two content variants. Content is either a Summary of budget sections or
 * DayDetails for one selected date, with income, expense and balance totals and operation
 * sections. Every type is a plain data holder with no logic, so changing a field changes its data
 * class's equals and copy.
 */
package ru.dalretra.mobile.presentation.presenter.plan.summary

import app.budget.Instrument2.Data as Instrument
import kotlinx.serialization.Serializable
import amount.Amount
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryChart
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate

data class PlanSummaryViewState(
    val headers: List<Header>,
    val calendarOperationsCount: Int,
    val content: Content,
) {
    enum class HeaderMode {
        INCOMES,
        EXPENSES,
    }

    /**
     * Only Header is Serializable, so Period, PlanSummaryChart, Amount and HeaderMode must all be
     * serializable for the kotlinx plugin to compile it.
     */
    @Serializable
    data class Header(
        val period: Period,
        val periodTitle: String,
        val isPeriodChangeAvailable: Boolean,
        val chart: PlanSummaryChart,
        val totalExpenses: Amount<Instrument>,
        val planResidueExpenses: Amount<Instrument>?,
        val totalIncomes: Amount<Instrument>,
        val planResidueIncomes: Amount<Instrument>?,
        val mode: HeaderMode,
    )

    data class SectionHeader(
        val title: String,
        val total: Amount<Instrument>,
        val isIncome: Boolean,
        val isExpanded: Boolean,
    )

    data class PlanSummarySection(
        val header: SectionHeader?,
        val rows: List<Row>,
    ) {
        /**
         * Row is sealed, so an exhaustive when over it must handle all six cases; Divider and
         * Spacer hold no data.
         */
        sealed interface Row {
            data class Description(val title: String) : Row
            data class BudgetRow(val data: PlanSummaryRow) : Row
            data class AddButton(val title: String) : Row
            data class BalanceLeftover(
                val isExceeded: Boolean,
                val title: String,
                val sum: Amount<Instrument>,
            ) : Row
            object Divider : Row
            object Spacer : Row
        }
    }

    sealed interface Content {
        data class Summary(
            val budget: List<PlanSummarySection>,
        ) : Content

        data class DayDetails(
            val selectedDate: PlatformDate,
            val isPlan: Boolean,
            val incomesTitle: String,
            val totalIncomes: Amount<Instrument>,
            val expensesTitle: String,
            val totalExpenses: Amount<Instrument>,
            val balanceTitle: String,
            val balance: Amount<Instrument>,
            val isOverspending: Boolean,
            val showFreeMoneyInfoBlock: Boolean,
            val operations: List<OperationsSection>,
        ) : Content
    }

    data class OperationsSection(
        val title: String,
        val sum: Amount<Instrument>?,
        val rows: List<PlanOperationRow>,
    )
}
