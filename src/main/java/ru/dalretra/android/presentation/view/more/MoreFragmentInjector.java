/*
 * Stores a Provider of UserInfoPresenter2 in MoreFragment's presenterProvider field, which types
 * the fragment's provider to that presenter; later calls overwrite it.
 */
package ru.dalretra.android.presentation.view.more;

import javax.inject.Provider;

import ru.dalretra.mobile.presentation.presenter.userinfo.UserInfoPresenter2;

public abstract class MoreFragmentInjector {

    public static void setViewModelFactory(MoreFragment fragment, Provider<UserInfoPresenter2> presenterProvider) {
        fragment.presenterProvider = presenterProvider;
    }
}
