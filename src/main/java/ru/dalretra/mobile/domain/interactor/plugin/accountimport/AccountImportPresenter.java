/*
 * Entry points whose parameters match the interactor's two import calls, without the completion
 * callbacks.
 */
package ru.dalretra.mobile.domain.interactor.plugin.accountimport;

import java.util.List;

import sync.SyncProgress;

public interface AccountImportPresenter {
    void importAccounts(PluginAccountVO account, List<ImportedAccount> accountsToLink, SyncProgress syncProgress);

    void selectAccounts(List<PluginAccountVO> availableAccounts, PluginCompany company);
}
