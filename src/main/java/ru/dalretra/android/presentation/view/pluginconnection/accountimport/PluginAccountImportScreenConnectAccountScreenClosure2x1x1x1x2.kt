package ru.dalretra.android.presentation.view.pluginconnection.accountimport

import ru.dalretra.mobile.domain.interactor.plugin.accountimport.ImportedAccount
import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportState

/**
 * Throws if accountsToLink or its first group's rows are empty, or if that first row's item is not
 * an ImportedAccount.
 */
internal class PluginAccountImportScreenConnectAccountScreenClosure2x1x1x1x2(
    private val onAccountClick: (String?) -> Unit,
    private val state: AccountImportState.LinkAccount
) : Function1<String, Unit> {
    // The clicked id is not used: the first row of the first group is always reported.
    override operator fun invoke(accountId: String) =
        onAccountClick((state.accountsToLink[0].rows[0].item as ImportedAccount).id)
}
