package ru.dalretra.android.presentation.view.plan.settings;

import dc.a_2;

public abstract class PlanModeTunerFragmentInjector {

    /**
     * Sets the provider the mode tuner fragment uses.
     */
    public static void setViewModelFactory(PlanModeTunerFragment fragment, a_2 viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }
}
