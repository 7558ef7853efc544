/*
 * Callback that receives the changed PluginConnectionSettings object in onSettingsChanged.
 */
package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings;

public interface ConnectionSettingsListener {
    void onSettingsChanged(PluginConnectionSettings pluginConnectionSettings);
}
