package ru.dalretra.android.presentation.view.auth.passwordrecovery;

import dc.a_2;

public abstract class PasswordRecoveryActivityInjector {
    /**
     * Writes the provider straight into the activity's field.
     */
    public static void setViewModelFactory(PasswordRecoveryActivity activity, a_2 viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
