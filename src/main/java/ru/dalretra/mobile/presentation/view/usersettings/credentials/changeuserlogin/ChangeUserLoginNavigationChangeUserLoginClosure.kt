/*
 * Calling this no-argument function object sends the held navigator to the edit-login target.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials.changeuserlogin

import unnamed.CategoryNavigationTarget
import unnamed.CategoryRouteFactory
import unnamed.RouterNavigator

class ChangeUserLoginNavigationChangeUserLoginClosure(
    private val navigator: RouterNavigator,
) : () -> Unit {
    override fun invoke() {
        // The factory always gets the same constant, so every call builds the same route options.
        navigator.navigate(CategoryNavigationTarget.EditLogin, CategoryRouteFactory(16))
    }
}
