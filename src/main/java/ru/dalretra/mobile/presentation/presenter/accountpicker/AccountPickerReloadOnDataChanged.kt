/*
 * Reloads by rerunning fetchData, exactly the call loadOnCreate makes.
 */
package ru.dalretra.mobile.presentation.presenter.accountpicker

internal suspend fun AccountPickerViewModel.reloadOnDataChanged() {
    fetchData()
}
