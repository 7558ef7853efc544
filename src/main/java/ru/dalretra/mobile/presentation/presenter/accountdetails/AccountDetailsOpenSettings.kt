/*
 * Asks the view actions to open settings for this view model's accountId.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

internal fun AccountDetailsViewModel.openAccountSettings() {
    viewActions().openSettings(accountId)
}
