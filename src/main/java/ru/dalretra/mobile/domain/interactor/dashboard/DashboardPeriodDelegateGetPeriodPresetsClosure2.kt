/*
 * Builds the dashboard's period presets from today and the configured month start day: the current
 * month and the one before it, keyed by preset type.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.periodpicker.periodpresetpicker.PeriodPresetPeriodType

internal class DashboardPeriodDelegateGetPeriodPresetsClosure2(
    private val delegate: DashboardPeriodDelegate
) : suspend (CoroutineScope) -> Map<PeriodPresetPeriodType, Period> {
    override suspend fun invoke(scope: CoroutineScope): Map<PeriodPresetPeriodType, Period> {
        val currentMonth = Period(delegate.today, delegate.settings.monthStartDay(), 4, 0)
        // Derived from currentMonth by stepping one period back, not built separately from a date.
        val lastMonth = currentMonth.shift(-1)
        return mapOf(
            PeriodPresetPeriodType.CURRENT_MONTH to currentMonth,
            PeriodPresetPeriodType.LAST_MONTH to lastMonth
        )
    }
}
