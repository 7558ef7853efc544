/*
 * The presenter for the notification settings screen. On create, it turns each stored notification
 * setting into a display item and sends the full list to the view. When a switch is toggled, it
 * may first ask the view to prompt for the system notification permission, and then it saves the
 * new state through the interactor.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import android.os.Bundle
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.viper.base.BasePresenter
import ru.dalretra.android.viper.data.preferences.NotificationPreferences

class NotificationSettingsPresenter : BasePresenter<NotificationSettingsView, NotificationSettingsRouter, NotificationSettingsInteractorInput>(), NotificationSettingsInteractorOutput, NotificationSettingsViewOutput {

    override fun onCreate(state: Bundle?) {
        // toList gathers every item first, so the view gets one list only after the Flowable
        // completes, and any error goes to reportException.
        interactor.loadNotificationSettings()
                .map { notification -> mapNotification(notification) }
                .toList()
                .subscribe({ view?.showNotifications(it) }, { reportException(it) })
    }

    private fun reportException(e: Throwable) {
        DalreTra.reportException(e)
    }

    private fun mapNotification(notificationDO: NotificationPreferences.NotificationDO): NotificationVO {
        // An id that matches neither known constant keeps -1 for both resource ids.
        var titleResId: Int = -1
        var descResId: Int = -1
        when (notificationDO.id) {
            NotificationPreferences.SETTINGS_TRANSACTION_NOTIFICATION -> {
                titleResId = R.string.notifications_transactionNotification_title
                descResId = R.string.notifications_transactionNotification_description
            }
            NotificationPreferences.SETTINGS_TRANSACTION_REMINDER_NOTIFICATION -> {
                titleResId = R.string.notifications_transactionReminderNotification_title
                descResId = R.string.notifications_transactionReminderNotification_description
            }
        }
        return NotificationVO(notificationDO.id, notificationDO.isEnabled, titleResId, descResId)
    }

    override fun onSwitchNotification(id: String, isEnabled: Boolean) {
        view?.let {
            // Only enabling checks the system setting, so enabling while notifications are blocked
            // shows the dialog and still saves the enabled state.
            if (isEnabled && !it.checkNotificationShowingPermissions()) {
                it.requestNotificationShowingPermission()
            }
            // This call sits inside view?.let, so if no view is attached the choice is not saved.
            interactor.onSwitchNotification(id, isEnabled)
        }
    }
}
