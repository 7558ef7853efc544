/*
 * Stores the given raw Provider in PlanIntroFragment's viewModeProvider field, replacing any
 * earlier value.
 */
package ru.dalretra.android.presentation.view.plan.intro;

import javax.inject.Provider;

public abstract class PlanIntroFragmentInjector {

    public static void setViewModelFactory(PlanIntroFragment fragment, Provider viewModelProvider) {
        fragment.viewModeProvider = viewModelProvider;
    }
}
