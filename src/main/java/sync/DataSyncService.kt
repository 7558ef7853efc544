package sync

import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.PlatformDate
import sources.PreferencePair

/**
 * Exchanges the local changes with the server. The sync settings give the time of the last sync
 * (first) and of the last local change (second).
 */
class DataSyncService(
    repository: Repository,
    private val syncSettings: PreferencePair,
    private val dalreTraApi: DalreTraAPI
) {
    /**
     * Blocks until the server answers; a Left holds the error message.
     */
    fun sync() = dalreTraApi.sync()

    fun lastSyncDate(): PlatformDate? = syncSettings.first

    fun hasUnsavedChanges(): Boolean {
        val lastSync = lastSyncDate() ?: return true
        return syncSettings.second > lastSync
    }

    fun needsSync(): Boolean = hasUnsavedChanges()
}
