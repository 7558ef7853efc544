/*
 * Function object that, each time it is called, asks the held navigator for the add-login target
 * with fixed route options.
 */
package ru.dalretra.mobile.presentation.view.usersettings.credentials.adduserlogin

import unnamed.RouteOptionsFactory
import unnamed.RouterNavigator
import unnamed.ScreenNavigationTarget

class AddUserLoginNavigationAddUserLoginClosure(
    private val navigator: RouterNavigator,
) : () -> Unit {
    override fun invoke() {
        navigator.navigate(ScreenNavigationTarget.AddLogin, RouteOptionsFactory(2))
    }
}
