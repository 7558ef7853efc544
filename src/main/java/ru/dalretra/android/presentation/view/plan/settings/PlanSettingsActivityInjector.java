package ru.dalretra.android.presentation.view.plan.settings;

import dc.a_2;

public abstract class PlanSettingsActivityInjector {

    /**
     * Sets the provider the settings activity uses.
     */
    public static void setViewModelFactory(PlanSettingsActivity activity, a_2 viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
