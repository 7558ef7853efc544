/*
 * Returns true only when the demo-shown flag is unset or false and isInDemoMode is true, so
 * closing the demo block makes it false.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import kotlinx.coroutines.CoroutineScope

internal class DashboardInteractorIsDemoBlockNeededClosure2(
    private val interactor: DashboardInteractor,
    private val isInDemoMode: Boolean
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean =
        !(interactor.widgetManager.preferences.get<Boolean>("DASHBOARD_DEMO_SHOWN") ?: false) &&
            isInDemoMode
}
