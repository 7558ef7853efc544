/*
 * Static setter storing a PresenterProvider in a NotificationSettingsView's presenterProvider
 * field; nothing else is kept or checked.
 */
package ru.dalretra.android.presentation.view.settings.notificationsettings;

import inject.PresenterProvider;

public abstract class NotificationSettingsViewInjector {
    public static void injectDependency(NotificationSettingsView instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
