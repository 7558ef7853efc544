package ru.dalretra.android.presentation.view.plan.edit;

import dc.a_2;

public abstract class PlanCategoryEditFragmentInjector {

    /**
     * Sets the provider the edit fragment uses.
     */
    public static void setViewModelFactory(PlanCategoryEditFragment fragment, a_2 viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }
}
