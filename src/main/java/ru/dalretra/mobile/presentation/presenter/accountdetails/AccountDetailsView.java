/*
 * View side of account details, which shows the details object or its state together with a saved
 * flag.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails;

import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsVO;

public interface AccountDetailsView {
    void showAccountDetails(AccountDetailsVO accountDetailsVO);

    void showAccountState(AccountDetailsVO accountDetailsVO, boolean saved);
}
