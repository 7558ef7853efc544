/*
 * Holds the sync settings of one plugin connection, loads and saves them on a background
 * dispatcher, and passes refreshed copies to an optional listener as events arrive on the bus. It
 * registers with the event bus as soon as it is built. loadSyncSettings fills the cache. onEvent
 * then rebuilds the cache on user changes or scrape events, and a reset event empties it.
 * setSyncState, sendLog and setSyncProvider call the plugin bridge directly and never touch the
 * cache.
 */
package ru.dalretra.mobile.domain.interactor.plugin.syncsettings

import delegates.weak
import app.changes.ChangeSet
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences

class PluginSyncSettingsInteractor(
    private val repository: Repository,
    private val pluginRepository: PluginRepository,
    private val pluginManager: PluginBridge,
    private val eventBus: EventBus,
    private val backgroundDispatcher: CoroutineContext,
    private val preferences: PluginPreferences,
) : SyncSettingsInteractor, EventListener {

    /**
     * Receives the updated settings from onEvent; while it is null, every event except a reset is
     * ignored.
     */
    var output: SyncSettingsListener? by weak()
    /**
     * Holds the last settings that were loaded, saved or rebuilt; onEvent does nothing but reset
     * handling while this is null.
     */
    private var currentSettings: PluginSyncSettings? = null

    init {
        // Registration happens in the constructor, so events can arrive before any settings are
        // cached; onEvent returns early in that case.
        eventBus.register(this)
    }

    private fun clearSettings() {
        currentSettings = null
    }

    override fun setSyncProvider(connectionId: String) {
        pluginManager.reportError(connectionId)
    }

    override fun setSyncState(settings: PluginSyncSettings) {
        pluginManager.writeValues(settings.plugin.id, settings.id, skippedAccounts(settings))
    }

    override fun sendLog(settings: PluginSyncSettings) {
        pluginManager.sendLog(settings.plugin.id, settings.id, settings.log, null)
    }

    override suspend fun saveSyncState(settings: PluginSyncSettings) {
        // The cache is updated before the background save starts, so events that arrive during the
        // save already see the new settings.
        currentSettings = settings
        withContext(backgroundDispatcher) {
            saveSettings(repository, settings, pluginManager)
        }
    }

    override suspend fun loadSyncState(connectionId: String) {
        // The cache is dropped only if it belongs to this connection; settings cached for another
        // connection are kept.
        if (currentSettings?.id == connectionId) {
            currentSettings = null
        }
        withContext(backgroundDispatcher) {
            val managedObjectContext = ManagedObjectContext(repository)
            // If no connection matches the id, the block returns without touching the preferences
            // or the bridge.
            val connection = managedObjectContext
                .fetch(FetchRequest<Connection>(Connection::class, ConnectionPredicate(listOf(connectionId)), emptySet(), emptyList(), 1, 0))
                .firstOrNull()
                ?: return@withContext
            // Every other connection is fetched so the code can check whether this connection's
            // plugin is still in use elsewhere.
            val connections =
                managedObjectContext.fetch(FetchRequest<Connection>(Connection::class, ConnectionPredicate(excludedIds = setOf(connectionId)), setOf(ManagedObject.id, Connection.pluginProperty()), emptyList(), 0, 0))
            // No other connection uses this plugin
            if (connections.none { it.plugin == connection.plugin }) {
                preferences.setConnectionDeleted(connection.plugin, true)
            }
            // The bridge value for this connection is cleared whether or not other connections
            // share the plugin.
            pluginManager.clearValue(connection.plugin, connectionId)
        }
    }

    override suspend fun loadSyncSettings(connectionId: String): PluginSyncSettings {
        val settings = withContext(backgroundDispatcher) {
            loadSettings(repository, connectionId, pluginRepository, pluginManager)
        }
        // isScraping is read from the bridge after the background load finishes, and the copy that
        // includes it becomes the new cache.
        return settings.copy(isScraping = pluginManager.isEnabled(connectionId)).also {
            currentSettings = it
        }
    }

    override suspend fun onEvent(event: TimelineChange) {
        // A reset empties the cache even when no listener is set.
        if (event is ResetEvent) {
            clearSettings()
            return
        }
        val output = output ?: return
        var settings = currentSettings ?: return
        // Any change to a USER model rebuilds the cached settings from the current user on the
        // background dispatcher.
        if (event is ChangeSet && event.all.any { it.model == Model.USER }) {
            settings = withContext(backgroundDispatcher) {
                val managedObjectContext = ManagedObjectContext(repository)
                SyncSettingsFactory.createSyncSettings(settings, managedObjectContext.user, pluginRepository, null)
            }
        } else {
            val scrapeEvent = event as? ScrapeEvent ?: return
            // Scrape events carry the connection id in message, so events for other connections
            // are ignored.
            if (settings.id != scrapeEvent.message) {
                return
            }
            settings = when (scrapeEvent.type) {
                // STARTED and QUEUED only set isScraping. FINISHED reloads the settings from the
                // repository, which also updates the cache.
                ScrapeEvent.Type.STARTED, ScrapeEvent.Type.QUEUED -> settings.copy(isScraping = true)
                ScrapeEvent.Type.FINISHED -> loadSyncSettings(settings.id)
            }
        }
        currentSettings = settings
        output.onSyncSettingsChanged(settings)
    }
}
