package ru.dalretra.android.presentation.view.plan.calendar;

import dc.a_2;

public abstract class PlanCalendarFragmentInjector {

    /**
     * Sets the provider the calendar fragment uses for its view model.
     */
    public static void setViewModelFactory(PlanCalendarFragment fragment, a_2 viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }
}
