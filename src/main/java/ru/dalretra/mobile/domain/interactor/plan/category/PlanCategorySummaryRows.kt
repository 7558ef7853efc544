package ru.dalretra.mobile.domain.interactor.plan.category

import app.budget.Instrument2
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.domain.interactor.plan.summary.createBudgetRowInfo
import ru.dalretra.mobile.domain.interactor.plan.summary.toSummaryRow
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanBudgetRow

/**
 * Returns the row matching rowId as the header (null if absent) and its direct children as the
 * list.
 */
internal fun buildSummaryRows(
    list: List<PlanBudgetRow>,
    rowId: BudgetRow.RowId,
    instrument: Instrument2.Data,
    residue: Float?
): Pair<PlanSummaryRow?, List<PlanSummaryRow>> {
    return list.splitBudgetRows(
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
    var header: PlanSummaryRow? = null
    // Only planned rows are considered; other row kinds are skipped.
    filterIsInstance<PlanBudgetRow.PlannedRow>().forEach { budgetRow ->
        if (budgetRow.budgetId == rowId) {
            // If several rows match rowId, the last one wins as header.
            header = budgetRow.toSummaryRow(
                rowInfo = budgetRow.run {
                    // The header gets no residue; only child rows receive it.
                    createBudgetRowInfo(
                        rowData = budget,
                        fact = fact,
                        isIncome = budgetId.isIncome,
                        isForecast = isForecast,
                        planned = planned,
                        residue = null,
                        instrument = instrument
                    )
                },
                instrument = instrument
            )
        } else if (budgetRow.parentId == rowId) {
            // Children keep the input list order.
            val row = budgetRow.toSummaryRow(
                rowInfo = budgetRow.run {
                    createBudgetRowInfo(
                        rowData = budget,
                        fact = fact,
                        isIncome = budgetId.isIncome,
                        isForecast = isForecast,
                        planned = planned,
                        residue = residue,
                        instrument = instrument
                    )
                },
                instrument = instrument
            )
            rows.add(row)
        }
    }
    // Returns a read-only copy so later changes to the working list do not leak out.
    return Pair(header, rows.toList())
}
