/*
 * Assigns the given raw Provider to AccountListFragment's presenterProvider field; the last call
 * wins and null is not rejected.
 */
package ru.dalretra.android.presentation.view.accounts;

import javax.inject.Provider;

public abstract class AccountListFragmentInjector {

    public static void setViewModelFactory(AccountListFragment fragment, Provider presenterProvider) {
        fragment.presenterProvider = presenterProvider;
    }
}
