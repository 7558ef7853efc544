/*
 * Creates the dashboard interactor from the given preferences; the module keeps no state of its
 * own.
 */
package ru.dalretra.android.presentation.subcomponents

import ru.dalretra.android.domain.interactor.dashboard.DashboardInteractor
import ru.dalretra.mobile.data.Preferences

class DashboardModule {
    fun createInteractor(preferences: Preferences): DashboardInteractor {
        return DashboardInteractor(preferences)
    }
}
