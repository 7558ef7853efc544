package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

import androidx.compose.runtime.Composable

/**
 * The activity's content: the list screen of the expired reminder markers, bound to the activity.
 */
@Composable
internal fun ExpiredReminderMarkerListContent(activity: ExpiredReminderMarkerListActivity) {
    ExpiredReminderMarkerListActivityOnCreateClosure2x1(activity).invoke()
}
