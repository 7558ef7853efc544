/*
 * Supplies the month start day stored in ReportPreferences as the default period start day, read
 * afresh on every invocation.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences

internal class PlanCalendarInteractorGetDefaultPeriodStartDayClosure(
    private val reportPreferences: ReportPreferences
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int = reportPreferences.monthStartDay
}
