/*
 * The load on creation only runs fetchData, the same call reloadOnDataChanged makes.
 */
package ru.dalretra.mobile.presentation.presenter.accountpicker

internal suspend fun AccountPickerViewModel.loadOnCreate() {
    fetchData()
}
