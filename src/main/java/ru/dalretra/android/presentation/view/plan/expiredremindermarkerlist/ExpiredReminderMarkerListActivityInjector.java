package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist;

import dc.a_2;

public abstract class ExpiredReminderMarkerListActivityInjector {

    /**
     * Sets the provider on the activity that lists expired reminder markers.
     */
    public static void setViewModelFactory(ExpiredReminderMarkerListActivity activity, a_2 viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
