/*
 * Account import driven by callbacks. startAccountImport takes the available accounts and a
 * company. continueAccountImport takes one account, the accounts to link, and sync progress. Each
 * completion receives an Either of Unit or a result.
 */
package ru.dalretra.mobile.domain.interactor.plugin.accountimport;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.dalretra.mobile.util.Either;
import sync.SyncProgress;

public interface AccountImportInteractor {
    void continueAccountImport(PluginAccountVO account, List<ImportedAccount> accountsToLink, SyncProgress progress, Function1<Either<Unit, String>, Unit> completion);

    void startAccountImport(List<PluginAccountVO> availableAccounts, PluginCompany company, Function1<Either<Unit, List<PluginAccountVO>>, Unit> completion);
}
