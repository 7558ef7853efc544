/*
 * Each time it is invoked, this callback navigates the held navigator to MainScreen.periodPicker,
 * passing PeriodPickerArgs built from 1.
 */
package ru.dalretra.mobile.presentation.view.periodpicker.twomonthspicker

import unnamed.MainScreen
import unnamed.Navigator
import unnamed.PeriodPickerArgs

internal class TwoMonthsPickerNavigationTwoMonthPickerClosure(
    private val navigator: Navigator
) : () -> Unit {
    override fun invoke() {
        navigator.navigate(MainScreen.periodPicker, PeriodPickerArgs(1))
    }
}
