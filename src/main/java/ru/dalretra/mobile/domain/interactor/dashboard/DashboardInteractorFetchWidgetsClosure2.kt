/*
 * Builds the ordered list of dashboard widget types for the interactor's position. It first moves
 * stored widgets toward that position, then filters and sorts the saved widgets, or the
 * calculator's defaults for the stored position if none are saved. After that it moves the stored
 * state again. If the sorted list calls for it, the disabled-on-migration types are cleared and a
 * dashboard-changed event is posted.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.dashboard.preferences.DashboardWidget
import unnamed.DashboardChangedEvent
import unnamed.DashboardWidgetItem
import unnamed.DashboardWidgetManager

internal class DashboardInteractorFetchWidgetsClosure2(
    private val interactor: DashboardInteractor
) : suspend (CoroutineScope) -> List<DashboardWidget.Type> {

    override suspend fun invoke(scope: CoroutineScope): List<DashboardWidget.Type> = with(interactor) {
        val defaultList = calculator().widgetsAt(position).copy()
        val newWidgetPosition = calculator()::getNewWidgetPosition
        val oldPosition = widgetManager.getPosition()
        // Widgets only move forward. A stored position of 2 with a current position of 5 moves
        // with defaults and the new-widget-position function, and equal positions do nothing. A
        // negative or larger stored position moves without defaults or that function.
        if (oldPosition in 0..position) {
            if (position > oldPosition) {
                widgetManager.moveWidgets(position, defaultList, true, newWidgetPosition)
            }
        } else {
            widgetManager.moveWidgets(position, defaultList, false, null)
        }

        val newPosition = widgetManager.getPosition()
        val defaultPosition = calculator().widgetsAt(newPosition).copy()
        val savedWidgets = widgetManager.getSavedWidgets()
        // Saved widgets take precedence over the defaults
        val baseWidgetList: List<DashboardWidgetItem> = if (savedWidgets != null) {
            // Each saved item is cast, so an element of another type throws ClassCastException.
            savedWidgets.map { item -> item as DashboardWidgetItem }
        } else {
            defaultPosition
        }
        val currentWidths = filterWidgets(newPosition, baseWidgetList.copy())
        val list = sortWidgets(newPosition, currentWidths)

        val basePosition = widgetManager.getPosition()
        if (basePosition in 0..position) {
            if (position > basePosition) {
                widgetManager.moveWidgets(position, null, true, null)
            }
        } else {
            widgetManager.moveWidgets(position, null, false, null)
        }
        if (DashboardWidgetManager.shouldClearDisabledTypes(widgetManager.preferences, list)) {
            widgetManager.preferences.set<String?>(
                null,
                "DASHBOARD_DISABLED_ON_MIGRATION_TYPES"
            )
            widgetManager.preferences.save()
            widgetManager.eventBus.post(event = DashboardChangedEvent)
        }
        list
    }
}
