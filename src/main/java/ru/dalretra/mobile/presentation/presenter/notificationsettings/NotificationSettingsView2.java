/*
 * Renders a NotificationSettings value, or an error state that carries no details.
 */
package ru.dalretra.mobile.presentation.presenter.notificationsettings;

import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings;

public interface NotificationSettingsView2 {
    void showSettings(NotificationSettings settings);
    void showError();
}
