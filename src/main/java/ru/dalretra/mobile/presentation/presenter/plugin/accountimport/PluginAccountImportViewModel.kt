/*
 * Drives an account import screen by keeping one AccountImportState in _state, which starts as
 * null and is exposed read-only as state. The presenter entry points importAccounts and
 * selectAccounts run on the given scope and put up a screen. importAccounts shows either a single
 * account or a sectioned list built by buildSections, with one row preselected. UI callbacks act
 * only when the current state has the kind they expect, then call the interactor and hand off to
 * scheduleDismiss, which returns to Idle unless another state replaced the current one. The
 * checkable-accounts screen keeps variants in step with its check marks, so the save action sends
 * the latest choice.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.accountimport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountVO as Account2
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginCompany as AccountImportCompany
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportPresenter
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportView
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.ImportedAccount
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import tableview.IndexPath
import sync.SyncProgress

class PluginAccountImportViewModel(
    internal val interactor: AccountImportView,
    internal val resources: LocalizedStrings,
    private val scope: CoroutineScope
) : AccountImportPresenter {

    internal val _state = MutableStateFlow<AccountImportState?>(null)
    val state: StateFlow<AccountImportState?> = _state.wrapStateFlow()
    /**
     * While this is null, onAccountChecked and onSaveAccountsClick do nothing; onAccountChecked
     * updates entries in place and onSaveAccountsClick sends the list to the interactor.
     */
    internal var variants: MutableList<Account2>? = null
    /**
     * The last list passed to importAccounts; onLinkAccountClick falls back to it when no row is
     * selected.
     */
    internal var accountsToLink: List<ImportedAccount> = emptyList()

    override fun importAccounts(
        account: Account2,
        accountsToLink: List<ImportedAccount>,
        progress: SyncProgress
    ) {
        scope.launch {
            // This is stored before any state is shown, so a click on the single-account screen
            // sees the matching list.
            this@PluginAccountImportViewModel.accountsToLink = accountsToLink
            val title = resources.getString("pluginConnection_linkAccountTitle", account.company.title)
            val subtitle = resources.getString(
                "pluginConnection_linkAccountSubtitle",
                progress.done,
                progress.total
            )
            // The list is shown only when the first account is not marked new; with no accounts
            // firstOrNull gives null, so the single-account screen is shown.
            val showList = accountsToLink.firstOrNull()?.isNew == false
            if (!showList) {
                showSingleAccount(title, subtitle, account)
            } else {
                val sections = buildSections(accountsToLink)
                // When no CREATE section exists the first section, which is then LINK, is selected.
                val section = sections.indexOfFirst { it.value.type == AccountSectionValue.SectionType.CREATE }
                    .coerceAtLeast(0)
                // Row 0 of the chosen section is preselected. For example, [existing A, new B]
                // gives sections [CREATE(B), LINK(A)], so IndexPath(0, 0) selects B. showList
                // guarantees at least one account, so sections is not empty here.
                showLinkAccountList(title, subtitle, account, sections, IndexPath(0, section))
            }
        }
    }

    override fun selectAccounts(availableAccounts: List<Account2>, company: AccountImportCompany) {
        scope.launch(block = PluginAccountImportViewModelShowAccountListClosure(availableAccounts, this, company))
    }

    /**
     * Ignored unless a link list is shown. Sections are searched in order and the first row with
     * this id is used. The id must be present in some row, or the !! below throws.
     */
    fun onAccountSelected(id: String) {
        val s = state.value as? AccountImportState.LinkAccount ?: return
        var indexPath: IndexPath? = null
        for ((section, value) in s.accountsToLink.withIndex()) {
            val row = value.rows.indexOfFirst { it.item.id == id }
            if (row >= 0) {
                indexPath = IndexPath(row, section)
                break
            }
        }
        showLinkAccountList(s.title, s.subtitle, s.account, s.accountsToLink, indexPath!!)
    }

    fun onCloseClick() {
        // The interactor is cancelled before the state goes to Idle, so the screen closes only
        // after cancel returns.
        scope.launch {
            interactor.cancel()
            _state.value = AccountImportState.Idle
        }
    }

    fun onLinkAccountClick() {
        scope.launch {
            val s = state.value as? AccountImportState.LinkAccount ?: return@launch
            // In list mode the id comes from the selected section and row of the current state.
            val accountId = if (s.selectedAccountIndex != null) {
                s.accountsToLink[s.selectedAccountIndex.section].rows[s.selectedAccountIndex.row].item.id
            } else {
                // Single-account state has no selectedAccountIndex, so the first account given to
                // showAccountToLink is used, or the shown account itself when that list was empty.
                accountsToLink.firstOrNull()?.id ?: s.account.id
            }
            interactor.showError(accountId)
            // The state is left in place for scheduleDismiss to clear after its delay.
            scheduleDismiss()
        }
    }

    /**
     * Flips isSyncing for the account with this id, both in the shown list and in variants, then
     * rebuilds the state so saveEnabled and the warning are recomputed. The id must exist in
     * variants, because indexOfFirst gives -1 otherwise. If the id is not in the shown list,
     * newCheckedState stays false.
     */
    fun onAccountChecked(id: String) {
        val s = state.value as? AccountImportState.AccountsToSync ?: return
        val variants = variants ?: return
        var newCheckedState = false
        val newAccounts = s.accounts.map {
            if (it.id == id) {
                newCheckedState = !it.isSyncing
                it.copy(isSyncing = newCheckedState)
            } else {
                it
            }
        }
        val index = variants.indexOfFirst { it.id == id }
        variants[index] = variants[index].copy(isSyncing = newCheckedState)
        _state.value = accountsToSync(s.company, newAccounts)
    }

    fun onSaveAccountsClick() {
        scope.launch {
            val variants = variants ?: return@launch
            // Sends variants with every check made so far, not only the ones in the current state.
            interactor.showAccounts(variants)
            scheduleDismiss()
        }
    }

    fun onSkipAccountClick() {
        scope.launch {
            // Skipping closes through the same delayed dismiss as the other finishing actions.
            interactor.showLoading()
            scheduleDismiss()
        }
    }

    // MARK: state handling

    internal fun showSingleAccount(title: String, subtitle: String, account: Account2) {
        // The single-account state has no sections and no selection, and it always counts as a new
        // account with the add button.
        _state.value = AccountImportState.LinkAccount(
            title = title,
            subtitle = subtitle,
            account = account,
            accountsToLink = emptyList(),
            selectedAccountIndex = null,
            buttonTitle = resources.getString("pluginConnection_addThisAccountButton"),
            isNewAccount = true
        )
    }

    internal fun showLinkAccountList(
        title: String,
        subtitle: String,
        account: Account2,
        accountsToLink: List<AccountSectionController>,
        selectedAccountIndex: IndexPath
    ) {
        // selectedAccountIndex.section must be a valid index. Only the section type decides the
        // mode, so any row in CREATE gives the create button and isNewAccount = true.
        val newSection = accountsToLink[selectedAccountIndex.section]
        val isNewSelected = newSection.value.type == AccountSectionValue.SectionType.CREATE
        _state.value = AccountImportState.LinkAccount(
            title = title,
            subtitle = subtitle,
            account = account,
            accountsToLink = accountsToLink,
            selectedAccountIndex = selectedAccountIndex,
            buttonTitle = buttonTitle(isNewSelected),
            isNewAccount = isNewSelected
        )
    }

    // MARK: helpers

    internal fun buildSections(accounts: List<ImportedAccount>): List<AccountSectionController> {
        val createSection = AccountSectionController(
            AccountSectionValue(
                type = AccountSectionValue.SectionType.CREATE
            )
        )
        val linkSection = AccountSectionController(
            AccountSectionValue(
                type = AccountSectionValue.SectionType.LINK
            )
        )
        accounts.forEach { account ->
            val accountCell = AccountRowController(
                value = AccountRowValue(title = account.title),
                data = account
            )
            if (account.isNew) {
                createSection.rows.add(accountCell)
            } else {
                linkSection.rows.add(accountCell)
            }
        }
        val sections = mutableListOf<AccountSectionController>()
        if (createSection.rows.isNotEmpty()) {
            // A section with a single row needs no sort.
            if (createSection.rows.size > 1) {
                createSection.rows.sortWith(CreateSectionComparator())
            }
            sections.add(createSection)
        }
        if (linkSection.rows.isNotEmpty()) {
            if (linkSection.rows.size > 1) {
                linkSection.rows.sortWith(LinkSectionComparator())
            }
            sections.add(linkSection)
        }
        return sections
    }

    /**
     * The warning appears only when saving is disabled.
     */
    private fun warningFor(saveEnabled: Boolean) =
        if (saveEnabled) null else resources.getString("pluginConnection_chooseAccountsWarning")

    internal fun accountsToSync(company: AccountImportCompany, accounts: List<Account2>): AccountImportState.AccountsToSync {
        // Save is enabled when at least one account is syncing. For example, with all accounts
        // unchecked saveEnabled is false and the choose-accounts warning is set.
        val saveActionState = accounts.any { it.isSyncing }
        return AccountImportState.AccountsToSync(
            company = company,
            accounts = accounts,
            saveEnabled = saveActionState,
            warning = warningFor(saveActionState)
        )
    }

    private fun buttonTitle(isNewSelected: Boolean) =
        if (isNewSelected) {
            resources.getString("pluginConnection_createAccountButton")
        } else {
            resources.getString("pluginConnection_linkAccountButton")
        }

    /**
     * Waits 500 ms and resets to Idle only if the state still equals the one seen before the wait.
     * A screen shown in the meantime is therefore kept, and an Idle state returns at once with no
     * delay.
     */
    internal suspend fun scheduleDismiss() {
        val oldState = state.value
        if (oldState == AccountImportState.Idle) return
        delay(500)
        if (state.value == oldState) {
            _state.value = AccountImportState.Idle
        }
    }
}
