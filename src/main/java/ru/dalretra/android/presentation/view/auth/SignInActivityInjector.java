/*
 * Fills three independent SignInActivity fields from outside the class: the wizard interactor, the
 * auth preferences and the AuthViewModel provider. Each setter assigns exactly one field, so any
 * setter not called leaves its field unset, and the order of calls does not matter.
 */
package ru.dalretra.android.presentation.view.auth;

import inject.PresenterProvider;

import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2;
import ru.dalretra.mobile.presentation.presenter.auth.AuthViewModel;

public abstract class SignInActivityInjector {

    public static void setWizardInteractor(SignInActivity activity, WizardInteractor2 wizardInteractor) {
        activity.wizardInteractor = wizardInteractor;
    }

    public static void setAuthPreferences(SignInActivity activity, AuthPreferences authPreferences) {
        activity.authPreferences = authPreferences;
    }

    public static void setViewModelFactory(SignInActivity activity, PresenterProvider<AuthViewModel> viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
