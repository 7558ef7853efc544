/*
 * This is the contract the presenter uses to read the notification settings and to store one
 * notification's enabled state.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import io.reactivex.Flowable
import ru.dalretra.android.viper.data.preferences.NotificationPreferences

interface NotificationSettingsInteractorInput {
    fun loadNotificationSettings(): Flowable<NotificationPreferences.NotificationDO>
    fun onSwitchNotification(id: String, enable: Boolean)
}
