package ru.dalretra.mobile.domain.interactor.plugin.syncsettings;

import kotlin.coroutines.Continuation;

/**
 * setSyncProvider and setSyncState are synchronous; load and save suspend.
 */
public interface SyncSettingsInteractor {
    Object loadSyncSettings(String id, Continuation continuation);

    Object loadSyncState(String id, Continuation continuation);

    Object saveSyncState(PluginSyncSettings pluginSyncSettings, Continuation continuation);

    void setSyncProvider(String id);

    void setSyncState(PluginSyncSettings pluginSyncSettings);
}
