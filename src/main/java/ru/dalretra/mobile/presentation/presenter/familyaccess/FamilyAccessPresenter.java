package ru.dalretra.mobile.presentation.presenter.familyaccess;

import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyUserVO;

/**
 * Family access actions; attachView binds to a family user value.
 */
public interface FamilyAccessPresenter {
    void attachView(FamilyUserVO familyUserVO);

    void onEmailEntered(String str);

    void onStart();
}
