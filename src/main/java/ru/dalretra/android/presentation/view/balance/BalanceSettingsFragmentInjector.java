package ru.dalretra.android.presentation.view.balance;

import dc.a_2;

public abstract class BalanceSettingsFragmentInjector {

    /**
     * Stores the provider in the fragment's presenterProvider field.
     */
    public static void setViewModelFactory(BalanceSettingsFragment fragment, a_2 presenterProvider) {
        fragment.presenterProvider = presenterProvider;
    }
}
