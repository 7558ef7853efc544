/*
 * Reads the comma-separated type names stored under the disabled-on-migration key and returns them
 * as a set, always without REPORT_LINKS and ASSISTANT. A missing or empty value yields an empty
 * set, and a name matching no type makes valueOf throw IllegalArgumentException.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.dashboard.preferences.DashboardWidget

internal class DashboardInteractorGetDisabledOnMigrationWidgetsClosure2(
    private val interactor: DashboardInteractor
) : suspend (CoroutineScope) -> Set<DashboardWidget.Type> {

    override suspend fun invoke(scope: CoroutineScope): Set<DashboardWidget.Type> = with(interactor) {
        val saved = widgetManager.preferences.get<String>("DASHBOARD_DISABLED_ON_MIGRATION_TYPES").orEmpty()
        val types: Set<DashboardWidget.Type> = if (saved.isEmpty()) {
            emptySet()
        } else {
            saved.split(",").map { DashboardWidget.Type.valueOf(it) }.toSet()
        }
        val set = types.toMutableSet()
        set.remove(DashboardWidget.Type.REPORT_LINKS)
        set.remove(DashboardWidget.Type.ASSISTANT)
        set
    }
}
