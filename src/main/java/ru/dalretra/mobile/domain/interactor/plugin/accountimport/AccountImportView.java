/*
 * View actions for an import: show loading, show an account list, show an error message, or
 * cancel.
 */
package ru.dalretra.mobile.domain.interactor.plugin.accountimport;

import java.util.List;

public interface AccountImportView {
    void cancel();

    void showAccounts(List<PluginAccountVO> list);

    void showError(String message);

    void showLoading();
}
