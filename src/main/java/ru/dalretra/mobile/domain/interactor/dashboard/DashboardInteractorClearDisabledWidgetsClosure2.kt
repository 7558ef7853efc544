/*
 * Clears the disabled-on-migration widget types by setting that preference key to null, then saves
 * the preferences so the cleared value persists.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import kotlinx.coroutines.CoroutineScope

internal class DashboardInteractorClearDisabledWidgetsClosure2(
    private val interactor: DashboardInteractor
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(interactor) {
            widgetManager.preferences.set<String?>(null, "DASHBOARD_DISABLED_ON_MIGRATION_TYPES")
            widgetManager.preferences.save()
        }
    }
}
