/*
 * Events for making a transfer: a query string, an AccountVO passed to onTransferSelected, and a
 * TransactionVO passed to onAccountSelected.
 */
package ru.dalretra.mobile.presentation.presenter.maketransfer;

import ru.dalretra.mobile.domain.interactor.maketransfer.AccountVO;
import ru.dalretra.mobile.domain.interactor.maketransfer.TransactionVO;

public interface MakeTransferActions {
    void onQueryChanged(String query);
    void onTransferSelected(AccountVO account);
    void onAccountSelected(TransactionVO account);
}
