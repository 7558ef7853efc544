/*
 * Callback that asks the sync settings router to go to AppRoute.syncFollowUpDestination, passing
 * navigate options built from 6.
 */
package ru.dalretra.mobile.presentation.view.auth

import unnamed.AppRoute
import unnamed.NavigateOptions
import unnamed.SyncSettingsRouter

internal class AuthNavigationAuthClosure1x4x2x3x1(private val receiver: SyncSettingsRouter) :
    Function0<Unit> {
    override fun invoke() {
        receiver.navigate(
            AppRoute.syncFollowUpDestination,
            NavigateOptions(6)
        )
    }
}
