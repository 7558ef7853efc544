/*
 * Events for plugin sync settings: starting and stopping sync, refreshing, syncing a single
 * PluginSyncAccount, setting a Connection.AutoScrape mode, sending a log, and a separate onStop.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings;

import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.PluginSyncAccount;
import ru.dalretra.mobile.domain.model.entity.Connection;

public interface PluginSyncSettingsActions {
    void onStartSync();
    void onStopSync();
    void onRefresh();
    void onSyncRequested(PluginSyncAccount account);
    void setAutoScrape(Connection.AutoScrape autoScrape);
    void onStop();
    void sendLog();
}
