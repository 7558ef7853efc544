/*
 * Stores the given PresenterProvider in PlanSettingsActivity's viewModelProvider field,
 * overwriting any earlier value without checking for null.
 */
package ru.dalretra.android.presentation.view.plan.settings;

import javax.inject.Provider;

public abstract class PlanSettingsActivityInjector {

    public static void setViewModelFactory(PlanSettingsActivity activity, inject.PresenterProvider viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
