/*
 * Models what the account import screen can show: nothing, one available account being linked
 * against sections of candidate rows, or a company's accounts to sync. Because the class is
 * sealed, a when over it can cover every state.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

import tableview.IndexPath
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginCompany as AccountImportCompany
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountVO as AvailableAccount

sealed class AccountImportState {
    object Idle : AccountImportState()

    data class LinkAccount(
        val title: String,
        val subtitle: String,
        val account: AvailableAccount,
        val accountsToLink: List<AccountSectionController>,
        val selectedAccountIndex: IndexPath?,
        val buttonTitle: String,
        val isNewAccount: Boolean
    ) : AccountImportState()

    data class AccountsToSync(
        val company: AccountImportCompany,
        val accounts: List<AvailableAccount>,
        val saveEnabled: Boolean,
        val warning: String?
    ) : AccountImportState()
}
