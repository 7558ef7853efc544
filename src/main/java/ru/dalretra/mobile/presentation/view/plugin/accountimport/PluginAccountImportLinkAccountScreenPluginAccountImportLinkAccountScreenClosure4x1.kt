package ru.dalretra.mobile.presentation.view.plugin.accountimport

import ru.dalretra.mobile.presentation.presenter.plugin.accountimport.AccountImportPresenter

/**
 * Exposes the account import presenter's onContinue as a no-argument function, and each call
 * forwards to it.
 */
internal class PluginAccountImportLinkAccountScreenPluginAccountImportLinkAccountScreenClosure4x1(
    private val receiver: AccountImportPresenter,
) : () -> Unit by receiver::onContinue
