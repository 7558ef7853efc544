/*
 * Invoking it passes a back press to the activity.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

class GoBackAction(
    private val activity: ExpiredReminderMarkerListActivity
) : () -> Unit {
    override fun invoke() {
        activity.onBackPressed()
    }
}
