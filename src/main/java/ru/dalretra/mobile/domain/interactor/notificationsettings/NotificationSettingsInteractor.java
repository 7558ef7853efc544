/*
 * Suspending operations that load, save and update a NotificationSettings value. Each takes a
 * Continuation and returns either the result or the coroutine suspension marker.
 */
package ru.dalretra.mobile.domain.interactor.notificationsettings;

import kotlin.coroutines.Continuation;

public interface NotificationSettingsInteractor {
    Object loadNotificationSettings(Continuation continuation);

    Object saveNotificationSettings(NotificationSettings notificationSettings, Continuation continuation);

    Object updateNotificationSettings(NotificationSettings notificationSettings, Continuation continuation);
}
