/*
 * Declares five user info events: start, and email, password, logout and delete clicks.
 */
package ru.dalretra.mobile.presentation.presenter.userinfo;

public interface UserInfoPresenter2 {
    void onStart();

    void onEmailClick();

    void onPasswordClick();

    void onLogoutClick();

    void onDeleteClick();
}
