package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.preferences.ReportPreferences

/**
 * Вычисление дня начала основного периода бюджета.
 *
 * @return День начала месяца из настроек отчётов.
 */
internal class PlanSummaryInteractorFetchDefaultPeriodStartDayClosure(
    private val reportPreferences: ReportPreferences
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        // The value is read from report preferences on each call and is never cached.
        return reportPreferences.monthStartDay
    }
}
