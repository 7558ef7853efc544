package ru.dalretra.mobile.domain.interactor.plugin.accountimport;

import java.util.List;

import sync.SyncProgress;

/**
 * Presenter entry points for selecting accounts and importing them.
 */
public interface AccountImportPresenter {
    void importAccounts(Account2 account2, List list, SyncProgress syncProgress);

    void selectAccounts(List list, AccountImportCompany accountImportCompany);
}
