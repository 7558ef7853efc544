/*
 * Writes the given PresenterProvider straight into AccountBalanceActivity's non-private
 * viewModelProvider field; repeat calls overwrite it and null is stored as is.
 */
package ru.dalretra.android.presentation.view.accountbalance;

import javax.inject.Provider;

public abstract class AccountBalanceActivityInjector {
    public static void setViewModelFactory(AccountBalanceActivity activity, inject.PresenterProvider viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
