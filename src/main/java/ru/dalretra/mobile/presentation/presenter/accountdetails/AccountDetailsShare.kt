/*
 * Asks the view actions to share the account identified by accountId.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

internal fun AccountDetailsViewModel.shareAccount() {
    viewActions().share(accountId)
}
