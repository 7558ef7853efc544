/*
 * Suspending effect that calls the captured onBack callback each time it runs, so going back can
 * be started from a coroutine.
 */
package ru.dalretra.mobile.presentation.view.dashboard.settings

import kotlinx.coroutines.CoroutineScope

internal class DashboardWidgetOrderSettingsScreenDashboardWidgetOrderSettingsScreenClosure4x1(
    private val onBack: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onBack()
    }
}
