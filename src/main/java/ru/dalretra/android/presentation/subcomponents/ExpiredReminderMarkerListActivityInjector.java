/*
 * Declares one inject method whose sole parameter is an ExpiredReminderMarkerListActivity target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist.ExpiredReminderMarkerListActivity;

public interface ExpiredReminderMarkerListActivityInjector {
    void inject(ExpiredReminderMarkerListActivity target);
}
