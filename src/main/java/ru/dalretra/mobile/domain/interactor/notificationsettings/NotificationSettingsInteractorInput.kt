/*
 * Declares the three suspend operations, save, load and update, that
 * NotificationSettingsInteractor implements for its callers.
 */
package ru.dalretra.mobile.domain.interactor.notificationsettings

interface NotificationSettingsInteractorInput {
    suspend fun saveNotificationSettings(notificationSettings: NotificationSettings): NotificationSettings
    suspend fun loadNotificationSettings(): NotificationSettings
    suspend fun updateNotificationSettings(notificationSettings: NotificationSettings)
}
