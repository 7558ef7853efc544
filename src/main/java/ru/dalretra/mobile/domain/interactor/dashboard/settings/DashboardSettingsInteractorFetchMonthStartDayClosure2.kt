package ru.dalretra.mobile.domain.interactor.dashboard.settings

import kotlinx.coroutines.CoroutineScope
import unnamed.ReportPreferences

/** Reads the configured first day of the reporting month. */
internal class DashboardSettingsInteractorFetchMonthStartDayClosure2(
    private val reportPreferences: ReportPreferences
) : suspend (CoroutineScope) -> Int {
    /**
     * The scope argument is unused here; the stored day is returned exactly as read, with no range
     * check or fallback applied.
     */
    override suspend fun invoke(scope: CoroutineScope): Int = reportPreferences.getMonthStartDay()
}
