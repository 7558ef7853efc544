/*
 * Static setter that writes a presenter provider into the wizard activity's viewModelProvider
 * field.
 */
package ru.dalretra.android.presentation.view.wizard;

import inject.PresenterProvider;

public abstract class WizardActivityInjector {
    public static void injectViewModelProvider(WizardActivity activity, PresenterProvider h) {
        activity.viewModelProvider = h;
    }
}
