/*
 * Writes the given raw Provider into PlanModeTunerFragment's viewModelProvider field; the last
 * call wins.
 */
package ru.dalretra.android.presentation.view.plan.settings;

import javax.inject.Provider;

public abstract class PlanModeTunerFragmentInjector {

    public static void setViewModelFactory(PlanModeTunerFragment fragment, Provider viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }
}
