/*
 * Suspend callable that brings the stored widget count in line with the interactor's current
 * count. When DashboardSettings flags the given widgets as disabled on migration, it also clears
 * the stored migration types and posts a widgets-changed event.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import kotlinx.coroutines.CoroutineScope
import unnamed.DashboardSettings
import unnamed.Widget
import unnamed.WidgetsChangedEvent

internal class DashboardInteractorSaveWidgetsClosure2(
    private val interactor: DashboardInteractor,
    private val widgets: List<Widget>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val settings = interactor.settings
        val widgetCount = interactor.widgetCount
        // A stored count that is negative or above the current one is rewritten right away
        when (val savedWidgetCount = settings.savedWidgetCount()) {
            in 0..widgetCount -> {
                // Within range, a write happens only when the current count grew: saved 3 with
                // current 5 writes with true, while saved 5 with current 5 writes nothing.
                if (widgetCount > savedWidgetCount) {
                    settings.updateWidgetCount(widgetCount, null, true, null)
                }
            }
            else -> settings.updateWidgetCount(widgetCount, null, false, null)
        }
        val preferences = settings.preferences
        if (DashboardSettings.isDisabledOnMigration(preferences, widgets)) {
            preferences.set(null, "DASHBOARD_DISABLED_ON_MIGRATION_TYPES")
            // Saving before posting means the cleared value is already persisted when the event
            // goes out.
            preferences.save()
            settings.eventBus.post(WidgetsChangedEvent)
        }
    }
}
