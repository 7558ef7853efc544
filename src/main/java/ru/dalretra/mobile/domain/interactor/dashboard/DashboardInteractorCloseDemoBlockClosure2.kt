/*
 * Marks the demo block as shown by storing true under the demo-shown key and saving, so
 * DashboardInteractorIsDemoBlockNeededClosure2 then returns false.
 */
package ru.dalretra.mobile.domain.interactor.dashboard

import kotlinx.coroutines.CoroutineScope

internal class DashboardInteractorCloseDemoBlockClosure2(
    private val interactor: DashboardInteractor
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(interactor) {
            widgetManager.preferences.set(true, "DASHBOARD_DEMO_SHOWN")
            widgetManager.preferences.save()
        }
    }
}
