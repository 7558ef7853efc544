/*
 * Adapts the account import presenter's onContinue into a plain callback that is invoked with no
 * arguments.
 */
package ru.dalretra.mobile.presentation.view.plugin.accountimport

import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportPresenter

internal class PluginAccountImportAccountsToSyncScreenPluginAccountImportAccountsToSyncScreenClosure3x1(
    private val receiver: AccountImportPresenter,
) : () -> Unit by receiver::onContinue
