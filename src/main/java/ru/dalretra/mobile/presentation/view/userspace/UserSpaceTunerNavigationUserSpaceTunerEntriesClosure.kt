/*
 * Callback that navigates the captured navigator to the tuner entries route, passing
 * NavigateOptions built with 27.
 */
package ru.dalretra.mobile.presentation.view.userspace

import unnamed.NavigateOptions
import unnamed.Navigator
import unnamed.UserSpaceTunerRoutes

internal class UserSpaceTunerNavigationUserSpaceTunerEntriesClosure(
    private val receiver: Navigator,
) : () -> Unit {

    override fun invoke() {
        receiver.navigate(UserSpaceTunerRoutes.entries, NavigateOptions(27))
    }
}
