/*
 * Assigns the given raw Provider to ExpiredReminderMarkerListActivity's viewModelProvider field;
 * null is stored unchanged and later calls overwrite it.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist;

import javax.inject.Provider;

public abstract class ExpiredReminderMarkerListActivityInjector {

    public static void setViewModelFactory(ExpiredReminderMarkerListActivity activity, Provider viewModelProvider) {
        activity.viewModelProvider = viewModelProvider;
    }
}
