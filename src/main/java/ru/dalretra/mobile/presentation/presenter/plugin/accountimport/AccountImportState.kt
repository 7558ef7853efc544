package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

import tableview.IndexPath
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportCompany
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AvailableAccount
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.ImportedAccount

/**
 * Screen states for the account import flow.
 */
sealed class AccountImportState {
    object Idle : AccountImportState()

    /**
     * Asks the user to link one available account to another; selectedAccountIndex is null while
     * nothing is chosen.
     */
    data class LinkAccount(
        val title: String,
        val subtitle: String,
        val account: AvailableAccount,
        val accountsToLink: List<AvailableAccount>,
        val selectedAccountIndex: IndexPath?,
        val buttonTitle: String,
        val canBeSkipped: Boolean
    ) : AccountImportState()

    /**
     * Lists accounts to sync for a company; warning is null when there is nothing to show.
     */
    data class AccountsToSync(
        val company: AccountImportCompany,
        val accounts: List<ImportedAccount>,
        val isSaveEnabled: Boolean,
        val warning: String?
    ) : AccountImportState()
}
