/*
 * Declares four callbacks: a progress flag, a logged-out state, an email string, and a full
 * UserVO.
 */
package ru.dalretra.mobile.presentation.presenter.userinfo;

import ru.dalretra.mobile.domain.interactor.userinfo.UserVO;

public interface UserInfoView {
    void showProgress(boolean isVisible);

    void showLoggedOut();

    void showEmail(String email);

    void showUser(UserVO userVO);
}
