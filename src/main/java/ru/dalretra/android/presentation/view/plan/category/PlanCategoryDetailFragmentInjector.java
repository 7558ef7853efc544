/*
 * Sets PlanCategoryDetailFragment's two providers independently: setSecondaryViewModelFactory
 * fills childrenViewModelProvider, and setViewModelFactory fills viewModelProvider. Neither setter
 * sets the other field, so a fragment given only one provider keeps the other field unset.
 */
package ru.dalretra.android.presentation.view.plan.category;

import javax.inject.Provider;

public abstract class PlanCategoryDetailFragmentInjector {

    public static void setSecondaryViewModelFactory(PlanCategoryDetailFragment fragment, Provider childrenViewModelProvider) {
        fragment.childrenViewModelProvider = childrenViewModelProvider;
    }

    public static void setViewModelFactory(PlanCategoryDetailFragment fragment, Provider viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }
}
