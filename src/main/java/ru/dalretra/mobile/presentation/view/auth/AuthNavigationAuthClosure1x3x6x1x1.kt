/*
 * Callback that asks the navigator to go to AppRoute.authDestination, passing navigate options
 * built from 4.
 */
package ru.dalretra.mobile.presentation.view.auth

import unnamed.AppRoute
import unnamed.NavigateOptions
import unnamed.Navigator

internal class AuthNavigationAuthClosure1x3x6x1x1(private val receiver: Navigator) : Function0<Unit> {
    override fun invoke() {
        receiver.navigate(
            AppRoute.authDestination,
            NavigateOptions(4)
        )
    }
}
