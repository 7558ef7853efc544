/*
 * Connects blocking import requests to the presenter by holding one pending completion per stage:
 * account selection and account import. A start call stores its completion and forwards the data
 * to output. A later answer from the presenter takes the stored callback, clears it and then
 * invokes it, so each completion fires at most once and answers with nothing pending are dropped.
 * output must be assigned before either start method is called.
 */
package ru.dalretra.mobile.domain.interactor.plugin.accountimport

import ru.dalretra.mobile.util.Either
import sync.SyncProgress

class PluginAccountImportController : AccountImportView, AccountImportInteractor {

    lateinit var output: AccountImportPresenter
    private var availableAccountsCallback: ((Either<Unit, List<PluginAccountVO>>) -> Unit)? =
        null
    private var accountSelectionCallback: ((Either<Unit, String?>) -> Unit)? = null

    override fun startAccountImport(
        availableAccounts: List<PluginAccountVO>,
        company: PluginCompany,
        completion: (Either<Unit, List<PluginAccountVO>>) -> Unit
    ) {
        availableAccountsCallback = completion
        output.selectAccounts(availableAccounts, company)
    }

    /**
     * Finishing the import stage without an account id reports success with null.
     */
    override fun showLoading() {
        val callback = accountSelectionCallback
        accountSelectionCallback = null
        callback?.invoke(Either.Right(null))
    }

    override fun showAccounts(syncingAccounts: List<PluginAccountVO>) {
        val callback = availableAccountsCallback
        availableAccountsCallback = null
        callback?.invoke(Either.Right(syncingAccounts))
    }

    override fun cancel() {
        // If both stages are pending, only the selection callback receives the cancellation, but
        // both are cleared.
        val callback = availableAccountsCallback ?: accountSelectionCallback
        availableAccountsCallback = null
        accountSelectionCallback = null
        callback?.invoke(Either.Left(Unit))
    }

    override fun continueAccountImport(
        account: PluginAccountVO,
        accountsToLink: List<ImportedAccount>,
        progress: SyncProgress,
        completion: (Either<Unit, String?>) -> Unit
    ) {
        accountSelectionCallback = completion
        output.importAccounts(account, accountsToLink, progress)
    }

    /**
     * An error is still delivered as Right, carrying the account id.
     */
    override fun showError(accountId: String) {
        val callback = accountSelectionCallback
        accountSelectionCallback = null
        callback?.invoke(Either.Right(accountId))
    }
}
