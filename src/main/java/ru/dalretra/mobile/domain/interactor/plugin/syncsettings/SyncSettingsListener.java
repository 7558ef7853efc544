/*
 * Callback that receives a PluginSyncSettings instance in onSyncSettingsChanged.
 */
package ru.dalretra.mobile.domain.interactor.plugin.syncsettings;

public interface SyncSettingsListener {
    void onSyncSettingsChanged(PluginSyncSettings pluginSyncSettings);
}
