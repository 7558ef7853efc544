/*
 * Copies the header title into the period-title state only while day mode is off, and writes only
 * when the titles differ.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.PlanSummaryHeader

/** Синхронизирует [periodTitle] в периодном режиме со сводкой. */
internal class PlanSummaryScreenPeriodBoxClosure1x1(
    private val isDaySelected: Boolean,
    private val header: PlanSummaryHeader,
    private val periodTitle: ChartRadiusState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag test is the opposite of the day-mode closure, so for any isDaySelected value
        // only one of the two can write.
        if (!isDaySelected && header.title != periodTitle.value) {
            periodTitle.value = header.title
        }
    }
}
