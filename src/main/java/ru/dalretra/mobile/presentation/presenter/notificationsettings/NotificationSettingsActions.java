/*
 * Events for notification settings: start, save, and a changed NotificationSettings value passed
 * in whole.
 */
package ru.dalretra.mobile.presentation.presenter.notificationsettings;

import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings;

public interface NotificationSettingsActions {
    void onStart();
    void onSaveClicked();
    void onSettingsChanged(NotificationSettings settings);
}
