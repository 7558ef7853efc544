package ru.dalretra.mobile.presentation.view.plugin.accountimport

import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportPresenter

/**
 * Adapts the account import presenter's onRetryLinking into a plain callback that takes no
 * arguments.
 */
internal class PluginAccountImportLinkAccountScreenPluginAccountImportLinkAccountScreenClosure3x1(
    private val receiver: AccountImportPresenter,
) : () -> Unit by receiver::onRetryLinking
