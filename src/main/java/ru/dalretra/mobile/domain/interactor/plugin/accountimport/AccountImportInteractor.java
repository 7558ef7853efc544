package ru.dalretra.mobile.domain.interactor.plugin.accountimport;

import java.util.List;

import callback.ChangeModifier;
import sync.SyncProgress;

/**
 * Both calls return void and report through the ChangeModifier.
 */
public interface AccountImportInteractor {
    void continueAccountImport(Account2 account2, List list, SyncProgress syncProgress, ChangeModifier changeModifier);

    void startAccountImport(List list, AccountImportCompany accountImportCompany, ChangeModifier changeModifier);
}
