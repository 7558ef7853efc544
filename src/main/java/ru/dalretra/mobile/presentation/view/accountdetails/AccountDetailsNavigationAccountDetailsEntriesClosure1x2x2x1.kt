/*
 * Callback with no arguments that tells the sync settings router to navigate to the account
 * details route with a fixed destination.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import unnamed.Destination
import unnamed.Route
import unnamed.SyncSettingsRouter

internal class AccountDetailsNavigationAccountDetailsEntriesClosure1x2x2x1(
    private val router: SyncSettingsRouter,
) : () -> Unit {
    override fun invoke() {
        router.navigate(Route.accountDetails, Destination(14))
    }
}
