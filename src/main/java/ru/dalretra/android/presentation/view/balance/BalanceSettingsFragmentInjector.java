/*
 * Writes the given PresenterProvider into BalanceSettingsFragment's presenterProvider field; each
 * call replaces the earlier value.
 */
package ru.dalretra.android.presentation.view.balance;

import javax.inject.Provider;

public abstract class BalanceSettingsFragmentInjector {

    public static void setViewModelFactory(BalanceSettingsFragment fragment, inject.PresenterProvider presenterProvider) {
        fragment.presenterProvider = presenterProvider;
    }
}
