/*
 * Display operations for making a transfer: a progress indicator, lists of AccountVO and of
 * TransactionVO, and a result that pairs a description string with an AccountVO.
 */
package ru.dalretra.mobile.presentation.presenter.maketransfer;

import java.util.List;
import ru.dalretra.mobile.domain.interactor.maketransfer.AccountVO;
import ru.dalretra.mobile.domain.interactor.maketransfer.TransactionVO;

public interface MakeTransferView {
    void showProgress();
    void showAccounts(List<AccountVO> value);
    void showTransfers(List<TransactionVO> value);
    void showTransferResult(String description, AccountVO account);
}
