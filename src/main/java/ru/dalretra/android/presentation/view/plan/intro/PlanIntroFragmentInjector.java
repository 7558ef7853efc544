package ru.dalretra.android.presentation.view.plan.intro;

import dc.a_2;

public abstract class PlanIntroFragmentInjector {

    public static void setViewModelFactory(PlanIntroFragment fragment, a_2 viewModelProvider) {
        // The target field is named viewModeProvider.
        fragment.viewModeProvider = viewModelProvider;
    }
}
