package ru.dalretra.mobile.presentation.view.plugin.accountimport

import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportPresenter

/**
 * Forwards a no-argument call to the account import presenter's onBack, which lets it serve as a
 * back handler.
 */
internal class PluginAccountImportLinkAccountScreenPluginAccountImportLinkAccountScreenClosure2x1(
    private val receiver: AccountImportPresenter,
) : () -> Unit by receiver::onBack
