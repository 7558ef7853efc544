/*
 * Builds a no-argument function that asks the given RouterNavigator to go to Route.Back.
 */
package ru.dalretra.mobile.presentation.view.accountpicker

import unnamed.NavigateOptions
import unnamed.Route
import unnamed.RouterNavigator

internal class AccountPickerNavigationAccountPickerClosure(private val receiver: RouterNavigator) : () -> Unit {
    override fun invoke() {
        // The options are built from the fixed value 24 on every call.
        receiver.navigate(Route.Back, NavigateOptions(24))
    }
}
