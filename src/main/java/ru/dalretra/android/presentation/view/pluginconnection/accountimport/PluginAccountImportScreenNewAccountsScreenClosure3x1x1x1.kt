/*
 * Passes the clicked account object, imported under the alias Account, straight to onAccountClick,
 * whose parameter also accepts null.
 */
package ru.dalretra.android.presentation.view.pluginconnection.accountimport

import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountVO as Account

internal class PluginAccountImportScreenNewAccountsScreenClosure3x1x1x1(
    private val onAccountClick: (Account?) -> Unit
) : Function1<Account, Unit> {
    override operator fun invoke(account: Account) = onAccountClick(account)
}
