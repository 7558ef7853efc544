/*
 * Assigns a Provider of PasswordRecoveryViewModel to the activity's viewModelProvider field. The
 * generic type ties the field to that one view-model class, and null passes through unchecked.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery;

import javax.inject.Provider;

import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.PasswordRecoveryViewModel;

public abstract class PasswordRecoveryActivityInjector {
    public static void setViewModelFactory(PasswordRecoveryActivity activity, Provider<PasswordRecoveryViewModel> viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
