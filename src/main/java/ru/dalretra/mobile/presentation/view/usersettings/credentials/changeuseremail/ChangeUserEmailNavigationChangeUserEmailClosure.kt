/*
 * Calling this no-argument function object sends the held navigator to the edit-email target.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials.changeuseremail

import unnamed.CategoryNavigationTarget
import unnamed.CategoryRouteFactory
import unnamed.RouterNavigator

class ChangeUserEmailNavigationChangeUserEmailClosure(
    private val navigator: RouterNavigator,
) : () -> Unit {
    override fun invoke() {
        // The factory always gets the same constant, so every call builds the same route options.
        navigator.navigate(CategoryNavigationTarget.EditEmail, CategoryRouteFactory(15))
    }
}
