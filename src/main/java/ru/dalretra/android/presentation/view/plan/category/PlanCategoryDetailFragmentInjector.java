package ru.dalretra.android.presentation.view.plan.category;

import dc.a_2;

public abstract class PlanCategoryDetailFragmentInjector {

    /**
     * A second provider, stored in childrenViewModelProvider, separate from the main view model
     * provider.
     */
    public static void setSecondaryViewModelFactory(PlanCategoryDetailFragment fragment, a_2 childrenViewModelProvider) {
        fragment.childrenViewModelProvider = childrenViewModelProvider;
    }

    /**
     * Provider for the fragment's own view model.
     */
    public static void setViewModelFactory(PlanCategoryDetailFragment fragment, a_2 viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }
}
