/*
 * Opens a confirm dialog with the delete confirmation text and no/yes labels. Its stop callback
 * calls the view model's onCancelClick, and its start callback does nothing.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

import ru.dalretra.android.R
import ru.dalretra.android.support.Lifecycle2
import ru.dalretra.android.support.ZenUtils

class ConfirmDeleteAction(
    private val activity: ExpiredReminderMarkerListActivity
) : () -> Unit {
    override fun invoke() {
        ZenUtils.createConfirmDialog(
            R.string.timeline_actionDelete_confirmText,
            R.string.no,
            R.string.yes,
            object : Lifecycle2 {
                override fun start() {}
                override fun stop() {
                    // Reads activity.viewModel only when the callback fires, not when the dialog
                    // is built.
                    activity.viewModel.onCancelClick()
                }
            }
        )
    }
}
