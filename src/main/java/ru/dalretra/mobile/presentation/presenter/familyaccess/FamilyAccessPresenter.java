package ru.dalretra.mobile.presentation.presenter.familyaccess;

import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyUserVO;

/**
 * Family access actions: a member removed, an e-mail invited, the members loaded on start.
 */
public interface FamilyAccessPresenter {
    void removeUser(FamilyUserVO familyUserVO);

    void onEmailEntered(String email);

    void onStart();
}
