/*
 * Builds, checks and saves the settings of one plugin connection, and reloads them when user data
 * changes. checkConnection must run first: it records the plugin and connection ids, fetches the
 * plugin's preferences, caches them and builds the settings on the background dispatcher.
 * loadConnectionSettings turns the plugin bridge's scrape callback into a suspending result and
 * reports analytics for success and failure. saveConnectionSettings writes the settings with the
 * cached preferences. The instance registers on the event bus when it is built, and onEvent
 * repeats checkConnection when user data changes, sending the result to output.
 */
package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings

import ru.dalretra.mobile.util.Either
import delegates.weak
import app.changes.ChangeSet
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlinx.coroutines.withContext
import plugins.AnalyticsTracker
import ru.dalretra.mobile.data.plugin.PluginConnectionSummary
import ru.dalretra.mobile.data.plugin.preferences.DatePreference
import ru.dalretra.mobile.data.plugin.preferences.Preference
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.predicate.ChangedStatePredicate
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.RecordSource
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Registered with the event bus from construction, so onEvent can be called before checkConnection
 * has set any state.
 */
class PluginConnectionSettingsInteractor(
    repository: Repository,
    private val pluginRepository: PluginRepository,
    private val pluginManager: PluginBridge,
    private val backgroundDispatcher: CoroutineContext,
    private val analytics: AnalyticsTracker,
    private val eventBus: EventBus
) : ConnectionSettingsInteractor, EventListener {
    /**
     * Stays null until checkConnection runs; onEvent uses this value and connectionId to repeat
     * the last check.
     */
    private var pluginId: String? = null

    private var connectionId: String? = null
    /**
     * The preference list from the last successful fetchPluginPreferences; it stays null until
     * then.
     */
    private var preferences: List<Preference<*>>? = null

    /**
     * onEvent does nothing while this is null.
     */
    var output: ConnectionSettingsListener? by weak()
    private val contextFactory = ManagedObjectContextFactory(repository)

    init {
        eventBus.register(this)
    }

    override suspend fun checkConnection(pluginId: String, connectionId: String?): PluginConnectionSettings {
        this.pluginId = pluginId
        this.connectionId = connectionId
        val repository = pluginRepository
        // A null connectionId means the settings describe a connection that does not exist yet.
        val isNew = connectionId == null
        val manifest = withContext(
            backgroundDispatcher,
            PluginConnectionSettingsInteractorFetchSettingsManifestClosure(repository, pluginId, isNew)
        )
        // Preferences are cached here and reused by loadConnectionSettings and saveConnectionSettings, so checkConnection
        // must run before either.
        val preferences = fetchPluginPreferences(pluginId, connectionId)
        // The ids above are already set, so if the fetch throws, the ids are new but this cache
        // keeps the previous list.
        this.preferences = preferences
        return withContext(
            backgroundDispatcher,
            PluginConnectionSettingsInteractorFetchSettingsClosure2(
                contextFactory,
                repository,
                pluginId,
                preferences,
                isNew,
                manifest,
                connectionId
            )
        )
    }

    // Returns the first obligatory preference that has no value yet.
    override fun createConnectionPreference(preferences: List<Preference<*>>): Preference<*>? {
        for (preference in preferences) {
            if (preference.isObligatory) {
                // Values of other types never count as missing: an obligatory preference holding
                // an Int 0 or false is skipped, while one holding "" is returned.
                when (val value = preference.value) {
                    null -> {
                        return preference
                    }
                    is String -> {
                        if (value.isEmpty()) {
                            return preference
                        }
                    }
                    is PlatformDate -> {
                        // A date at epoch millisecond 0 is treated as not set.
                        if (value.timeMillis == 0L) {
                            return preference
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * The scrape callback resumes the continuation, so it must be called exactly once for this
     * call to finish.
     */
    override suspend fun loadConnectionSettings(settings: PluginConnectionSettings): PluginConnectionSummary = suspendCoroutine { continuation ->
        val preferences = insertStartDatePreference(settings.preferences, preferences)
        pluginManager.scrape(
            settings.plugin.id,
            preferences
        ) { result: Either<Throwable, PluginConnectionSummary> ->
            analytics.reportSimpleEvent("bank_connect")
            val success = result is Either.Right
            analytics.logEvent(
                "bank.connect",
                mapOf(
                    "bank" to settings.plugin.id,
                    "company" to settings.plugin.companyId,
                    "result" to if (success) "connected" else "failed"
                )
            )

            // A Left resumes with its throwable, so the caller gets an exception rather than a
            // value.
            when (result) {
                is Either.Left -> continuation.resumeWithException(result.value)
                is Either.Right -> continuation.resume(result.value)
            }
        }
    }

    override fun bindConnectionSettings(settings: PluginConnectionSettings, log: RecordSource) {
        pluginManager.sendLog(
            settings.plugin.id,
            settings.connectionId,
            log,
            null
        )
    }

    override suspend fun saveConnectionSettings(settings: PluginConnectionSettings) {
        // Settings without a connection id return at once and nothing is saved.
        val id = settings.connectionId ?: return
        withContext(
            backgroundDispatcher,
            PluginConnectionSettingsInteractorSaveSettingsClosure2(settings, preferences, pluginManager, id)
        )
    }

    // Reloads the settings when the user model changes.
    override suspend fun onEvent(change: TimelineChange) {
        // Events arriving before an output is attached or before checkConnection has set pluginId
        // are dropped.
        val output = output ?: return
        val pluginId = pluginId ?: return
        // Only a ChangeSet with at least one change to the USER model triggers a reload. Any other
        // change is ignored.
        if (change is ChangeSet && change.all.any { it.model == Model.USER }) {
            output.onSettingsChanged(checkConnection(pluginId, connectionId))
        }
    }

    private suspend fun fetchPluginPreferences(
        pluginId: String,
        connectionId: String?
    ): List<Preference<*>> = withContext(backgroundDispatcher) {
        // Each call creates a new context, so no fetched objects are shared between calls.
        val context = contextFactory.createContext()
        // The start date defaults to 14 days before the last successful scrape of the connection.
        val connectionDate = if (connectionId != null) {
            context.fetch(
                FetchRequest(
                    Connection::class,
                    ChangedStatePredicate(setOf(connectionId)),
                    emptySet(),
                    emptyList(),
                    1,
                    0
                )
            ).firstOrNull<Connection>()?.lastScrapeSuccessDate?.let { it.addDays(-14) }
        } else {
            // A new connection, or one without a successful scrape date, keeps the plugin's own
            // start date.
            null
        }
        // A Left value is cast to String? and used as the exception message, and a Right value is
        // cast to the preference list without a check.
        when (val response = pluginManager.getRepository(pluginId, connectionId)) {
            is Either.Left -> throw Exception(response.value as String?)
            is Either.Right -> response.value as List<Preference<*>>
        }.also { preferences ->
            if (connectionDate != null) {
                // Only the first matching preference is changed, in place in the returned list,
                // and only when it is a DatePreference.
                preferences.firstOrNull { matchesStartDatePreference(it) }.let { it as? DatePreference }?.value = connectionDate
            }
        }
    }
}
