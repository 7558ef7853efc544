package ru.dalretra.android.presentation.view.accountbalance;

import dc.a_2;

/**
 * Static setters that place a view model provider into the activity, so the field must be visible
 * from this package.
 */
public abstract class AccountBalanceActivityInjector {
    public static void setViewModelFactory(AccountBalanceActivity activity, a_2 viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
