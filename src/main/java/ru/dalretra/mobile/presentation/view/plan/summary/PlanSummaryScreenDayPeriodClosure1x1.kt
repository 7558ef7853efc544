/*
 * Copies the header title into the period-title state only while day mode is selected, and writes
 * only when the two titles differ.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.PlanSummaryHeader

/** Синхронизирует [periodTitle] в дневном режиме со сводкой. */
internal class PlanSummaryScreenDayPeriodClosure1x1(
    private val isDaySelected: Boolean,
    private val header: PlanSummaryHeader,
    private val periodTitle: ChartRadiusState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When the titles already match, nothing is assigned; in period mode this closure never
        // writes.
        if (isDaySelected && header.title != periodTitle.value) {
            periodTitle.value = header.title
        }
    }
}
