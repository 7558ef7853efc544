/*
 * Immutable result of an unplanned-summary load: the month, the summed total in one instrument,
 * and the summary rows.
 */
package ru.dalretra.mobile.domain.interactor.plan.unplannedsummary

import amount.Amount
import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow as PlanSummaryRowData
import ru.dalretra.mobile.domain.period.Period

data class PlanUnplannedSummary(
    val month: Period,
    val total: Amount<Instrument.Data>,
    val rows: List<PlanSummaryRowData>
)
