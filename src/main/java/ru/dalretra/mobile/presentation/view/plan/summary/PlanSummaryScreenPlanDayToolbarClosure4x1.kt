/*
 * Hides the status bar at once when the toolbar is not visible; otherwise it waits 130 ms and then
 * shows it.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.ChartRadiusState

/** Показывает статус-бар после короткой паузы после появления тулбара. */
internal class PlanSummaryScreenPlanDayToolbarClosure4x1(
    private val visible: Boolean,
    private val statusBarVisible: ChartRadiusState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!visible) {
            statusBarVisible.value = false
            // Returning here skips the delay, so hiding takes effect right away.
            return
        }
        // If the coroutine is cancelled during this delay, the flag is never set to true.
        delay(130)
        statusBarVisible.value = true
    }
}
