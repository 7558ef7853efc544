/*
 * Writes the given raw Provider into PlanCategoryEditFragment's viewModelProvider field, replacing
 * any earlier value.
 */
package ru.dalretra.android.presentation.view.plan.edit;

import javax.inject.Provider;

public abstract class PlanCategoryEditFragmentInjector {

    public static void setViewModelFactory(PlanCategoryEditFragment fragment, Provider viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }
}
