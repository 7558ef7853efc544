/*
 * This suspend callback ignores its coroutine scope and passes the picker state's start and end
 * periods to onPeriodsSelected.
 */
package ru.dalretra.mobile.presentation.view.periodpicker.twomonthspicker

import kotlinx.coroutines.CoroutineScope
import unnamed.PeriodPickerState

internal class TwoMonthsPickerScreenTwoMonthsPickerScreenClosure2x1(
    private val onPeriodsSelected: (MonthPeriod, YearPeriod) -> Unit,
    private val state: PeriodPickerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The periods are read from state at call time, so a selection changed after this closure
        // was built is still picked up.
        onPeriodsSelected(
            state.startPeriod,
            state.endPeriod,
        )
    }
}
