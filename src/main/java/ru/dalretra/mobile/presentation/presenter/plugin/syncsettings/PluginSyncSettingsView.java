/*
 * Shows progress, shows a PluginSyncSettings value, or hides the settings section.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings;

import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncSettings;

public interface PluginSyncSettingsView {
    void showProgress();
    void hideSyncSettings();
    void showSyncSettings(PluginSyncSettings settings);
}
