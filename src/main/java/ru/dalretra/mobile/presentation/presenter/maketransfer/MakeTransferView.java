package ru.dalretra.mobile.presentation.presenter.maketransfer;

import java.util.List;
import ru.dalretra.mobile.domain.interactor.maketransfer.AccountVO;

/**
 * Screen contract for making a transfer: the list of accounts and of transfers is shown, then the
 * outcome with the account it concerns.
 */
public interface MakeTransferView {
    void showProgress();
    void showAccounts(List value);
    void showTransfers(List value);
    void showTransferResult(String description, AccountVO account);
}
