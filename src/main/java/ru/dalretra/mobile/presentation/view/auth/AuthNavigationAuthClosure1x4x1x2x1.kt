/*
 * Callback that asks the sync settings router to go to AppRoute.syncDestination, passing navigate
 * options built from 5.
 */
package ru.dalretra.mobile.presentation.view.auth

import unnamed.AppRoute
import unnamed.NavigateOptions
import unnamed.SyncSettingsRouter

internal class AuthNavigationAuthClosure1x4x1x2x1(private val receiver: SyncSettingsRouter) : Function0<Unit> {
    override fun invoke() {
        receiver.navigate(
            AppRoute.syncDestination,
            NavigateOptions(5)
        )
    }
}
