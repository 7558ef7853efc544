/*
 * Stores the given raw Provider in PlanCalendarFragment's viewModelProvider field; a second call
 * replaces the first.
 */
package ru.dalretra.android.presentation.view.plan.calendar;

import javax.inject.Provider;

public abstract class PlanCalendarFragmentInjector {

    public static void setViewModelFactory(PlanCalendarFragment fragment, Provider viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }
}
