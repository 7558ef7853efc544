/*
 * Single callback that takes no arguments, so it passes no data about what changed.
 */
package ru.dalretra.mobile.domain.interactor.notificationsettings;

public interface NotificationSettingsListener {
    void onChanged();
}
