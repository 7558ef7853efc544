/*
 * A thin interactor that exposes the stored notification settings as a Flowable. It writes one
 * notification's enabled flag back to NotificationPreferences, and both calls go straight to the
 * preferences object.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import io.reactivex.Flowable
import javax.inject.Inject
import ru.dalretra.android.viper.data.preferences.NotificationPreferences

class NotificationSettingsInteractor @Inject constructor(val notificationPreferences: NotificationPreferences) :
        NotificationSettingsInteractorInput {
    override fun loadNotificationSettings(): Flowable<NotificationPreferences.NotificationDO> = notificationPreferences.notificationSettings

    override fun onSwitchNotification(id: String, enable: Boolean) {
        notificationPreferences.enableNotification(id, enable)
    }

}
