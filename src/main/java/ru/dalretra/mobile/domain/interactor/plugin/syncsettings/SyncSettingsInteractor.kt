package ru.dalretra.mobile.domain.interactor.plugin.syncsettings

/**
 * Sync settings of one plugin connection, loaded and saved by its id.
 */
interface SyncSettingsInteractor {
    suspend fun loadSyncSettings(connectionId: String): PluginSyncSettings

    suspend fun loadSyncState(connectionId: String)

    suspend fun saveSyncState(settings: PluginSyncSettings)

    fun setSyncProvider(connectionId: String)

    fun setSyncState(settings: PluginSyncSettings)

    /** Opens the log of the connection's last sync for sending to support. */
    fun sendLog(settings: PluginSyncSettings)
}
