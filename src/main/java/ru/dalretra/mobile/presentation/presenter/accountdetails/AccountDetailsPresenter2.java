/*
 * Callbacks for user actions on account details: back, edit, delete, hide, share, and a click on
 * an account id.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails;

import ru.dalretra.mobile.domain.model.AccountId;

public interface AccountDetailsPresenter2 {
    void onBackPressed();

    void onEditClick();

    void onDeleteClick();

    void onHideClick();

    void onShareClick();

    void onAccountClick(AccountId accountId);
}
