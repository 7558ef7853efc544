package ru.dalretra.mobile.domain.interactor.dashboard.settings

import kotlinx.coroutines.CoroutineScope
import unnamed.ReportPreferences

/** Stores the first day of the reporting month, leaving the other preferences at their defaults. */
internal class DashboardSettingsInteractorSaveMonthStartDayClosure2(
    private val reportPreferences: ReportPreferences,
    private val monthStart: Int?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The nullable value is forwarded unchanged, so a null or out-of-range day is handled only
        // by ReportPreferences, never here.
        reportPreferences.setMonthStartDay(monthStart)
    }
}
