/*
 * Invoking it forwards to the activity view model's onRefreshClick, so it needs the activity's
 * onCreate to have set viewModel first.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

class ClearAllAction(
    private val activity: ExpiredReminderMarkerListActivity
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.onRefreshClick()
    }
}
