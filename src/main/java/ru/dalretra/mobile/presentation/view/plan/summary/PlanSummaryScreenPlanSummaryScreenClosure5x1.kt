/*
 * Passes the current day-mode value to onDayModeSwitched each time it runs.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlinx.coroutines.CoroutineScope
import unnamed.SnapshotState

/** Сообщает о переключении дневного режима. */
internal class PlanSummaryScreenPlanSummaryScreenClosure5x1(
    private val onDayModeSwitched: (Boolean) -> Unit,
    private val isDaySelected: SnapshotState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The value is read from the snapshot state when invoked, not when the closure is built.
        onDayModeSwitched(isDaySelected.value)
    }
}
