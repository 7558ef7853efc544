/*
 * Displays family access state: a loading indicator that is shown and hidden, the member list, a
 * users screen and errors from creating a user.
 */
package ru.dalretra.mobile.presentation.presenter.familyaccess;

import java.util.List;

import ru.dalretra.mobile.data.error.CreateUserError;
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyUserVO;

public interface FamilyAccessView {
    void showCreateUserError(CreateUserError createUserError);

    void showUsers();

    void showLoading();

    void hideLoading();

    void showMembers(List<FamilyUserVO> list);
}
