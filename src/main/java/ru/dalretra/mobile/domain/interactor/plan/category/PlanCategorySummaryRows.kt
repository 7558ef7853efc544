/*
 * Turns plan budget rows into a summary header for one category and summary rows for its direct
 * children. Only Planned rows are considered. The row whose budgetId equals the given id becomes
 * the header. Rows whose parentId equals it become children, kept in list order. Each gets a chart
 * built from its budget, fact, planned sum and forecast flag in the main currency.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import app.budget.Instrument2
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.interactor.plan.summary.createChart
import ru.dalretra.mobile.domain.interactor.plan.summary.toSummaryRow
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanBudgetRow

/**
 * The header is null when no Planned row has budgetId equal to rowId. The list is empty when no
 * row has it as parent.
 */
internal fun List<PlanBudgetRow>.buildSummaryRows(
    rowId: BudgetRow.RowId,
    instrument: Instrument2.Data,
    residue: Float?
): Pair<PlanSummaryRow?, List<PlanSummaryRow>> {
    return splitBudgetRows(
        rowId = rowId,
        instrument = instrument,
        residue = residue
    )
}

private fun List<PlanBudgetRow>.splitBudgetRows(
    rowId: BudgetRow.RowId,
    instrument: Instrument2.Data,
    residue: Float?
): Pair<PlanSummaryRow?, List<PlanSummaryRow>> {
    val rows = ArrayList<PlanSummaryRow>()
    // If several Planned rows match rowId, the last one wins, because each match overwrites
    // header.
    var header: PlanSummaryRow? = null
    filterIsInstance<PlanBudgetRow.Planned>().forEach { budgetRow ->
        if (budgetRow.budgetId == rowId) {
            header = budgetRow.toSummaryRow(
                chart = budgetRow.run {
                    createChart(
                        budget = budget,
                        fact = fact,
                        isIncome = budgetId.isIncome,
                        isForecast = isForecast,
                        plannedSum = planned,
                        dayPosition = null,
                        mainCurrency = instrument
                    )
                },
                mainCurrency = instrument
            )
        } else if (budgetRow.parentId == rowId) {
            val row = budgetRow.toSummaryRow(
                chart = budgetRow.run {
                    // Child charts receive residue as dayPosition, while the header chart gets
                    // null.
                    createChart(
                        budget = budget,
                        fact = fact,
                        isIncome = budgetId.isIncome,
                        isForecast = isForecast,
                        plannedSum = planned,
                        dayPosition = residue,
                        mainCurrency = instrument
                    )
                },
                mainCurrency = instrument
            )
            rows.add(row)
        }
    }
    // toList copies the mutable buffer into a read-only list for the caller.
    return Pair(header, rows.toList())
}
