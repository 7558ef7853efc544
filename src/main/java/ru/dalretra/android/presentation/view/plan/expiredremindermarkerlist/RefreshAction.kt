/*
 * Invoking it forwards to the activity view model's onDeleteClick, so it needs the activity's
 * onCreate to have set viewModel first.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

class RefreshAction(
    private val activity: ExpiredReminderMarkerListActivity
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.onDeleteClick()
    }
}
