/*
 * Calling this no-argument function object sends the held navigator to the edit-password target.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials.changeuserpassword

import unnamed.CategoryNavigationTarget
import unnamed.CategoryRouteFactory
import unnamed.RouterNavigator

class ChangeUserPasswordNavigationChangeUserPasswordClosure(
    private val navigator: RouterNavigator,
) : () -> Unit {
    override fun invoke() {
        // Each call passes the same constant to the factory, so the route options never vary.
        navigator.navigate(CategoryNavigationTarget.EditPassword, CategoryRouteFactory(17))
    }
}
