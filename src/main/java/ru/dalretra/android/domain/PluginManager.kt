/*
 * Runs plugin work for connections on a supplied coroutine context and hands results back on a UI
 * context, behind the PluginBridge interface. The two scrape entry points (reportError for an
 * existing connection and scrape for a new one) share one queue of connection ids. The first
 * caller creates the shared ZPInteractor and registers this object on the global bus. Every scrape
 * path removes its id afterwards, and the interactor is dropped once the queue empties. Other
 * methods convert between plugin preference objects and app preference types, read and write
 * plugin files, and pass SMS authorization codes to the interactor.
 */
package ru.dalretra.android.domain

import app.changes.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.prefs.CheckBoxPreferenceImpl
import app.prefs.DatePreferenceImpl
import app.prefs.EditTextPreferenceImpl
import app.prefs.ListPreferenceImpl
import ru.dalretra.mobile.util.Either
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.sms.SmsAccountHint
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.zenplugin.ZPException
import ru.dalretra.android.zenplugin.ZPInteractor
import ru.dalretra.android.zenplugin.ZenPlugin
import ru.dalretra.android.zenplugin.ZenPluginLogHandler
import ru.dalretra.android.zenplugin.ZenPluginManager
import ru.dalretra.mobile.data.plugin.PluginAccountSkipped
import ru.dalretra.mobile.data.plugin.PluginConnectionSummary
import ru.dalretra.mobile.data.plugin.preferences.Preference
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate
import ru.dalretra.mobile.domain.model.predicate.UserPredicate
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginException
import ru.dalretra.mobile.domain.plugin.PluginExceptionBuilder
import ru.dalretra.mobile.domain.plugin.PluginLogStore
import ru.dalretra.mobile.domain.plugin.RecordSource
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.LocalizedStrings
import preferences.BooleanPreference
import preferences.DatePreference2 as DatePreference
import preferences.ListPreference2 as ListPreference
import preferences.TextPreference
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.CoroutineContext

/**
 * pluginThread runs fetches, saves and scrapes, uiThread runs completion callbacks, and eventBus
 * receives the ScrapeEvent progress posts, while SMS hints arrive through DalreTra's own bus.
 */
class PluginManager(private val repository: Repository, private val pluginLogHandler: ZenPluginLogHandler, private val pluginThread: CoroutineContext, private val uiThread: CoroutineContext, private val resources: LocalizedStrings, private val eventBus: EventBus) : PluginBridge {

    private fun reportConnectionCreated(scrape: Connection.AutoScrape) {
        // Only the three listed modes get a "scheduled" parameter, and any other mode gives a null
        // parameter map.
        val map = mapOf(
                        Connection.AutoScrape.DISABLED to mapOf("scheduled" to "false"),
                        Connection.AutoScrape.EVERY_MORNING to mapOf("scheduled" to 11.toString()),
                        Connection.AutoScrape.EVERY_EVENING to mapOf("scheduled" to 21.toString()))
                .getOrElse(scrape) { null }
        Analytics.getInstance().logFirebaseEvent("connection_created", map)
    }

    companion object {
        @JvmStatic
        fun create(error: Throwable, pluginId: String?, resources: LocalizedStrings, hideUid: Boolean): PluginException = with(PluginExceptionBuilder) {
            return@with create(
                    pluginId ?: (error as? ZPException)?.info?.manifest?.id ?: "plugin",
                    error.message ?: error.toString()
            ).also {
                if (error is ZPException) {
                    it.withRetryable(error.allowRetry).withNeedsAction(error.fatal)
                            .withDetails(error.info.manifest.title, error.info.manifest.build.toLong())
                            .withUrl(if (hideUid) null else error.uid)
                            .withAction(error.info.records)
                }
            }.build(resources)
        }
    }

    /**
     * Shared by every running scrape, and set back to null when the queue empties, so the next
     * scrape gets a new one.
     */
    private var interactor: ZPInteractor? = null

    /**
     * Takes the same lock as removeScrapingConnection, so that attaching and tearing down cannot
     * interleave. Registering lets the global bus deliver SmsAccountHint to onEventMainThread.
     */
    private fun ensureInteractorAttached() {
        synchronized(this) {
            if (interactor == null) {
                interactor = ZPInteractor()
            }
            if (!DalreTra.getEventBus().isRegistered(this)) {
                DalreTra.getEventBus().register(this)
            }
        }
    }

    // applies the given preference values to a plugin instance
    private fun buildPlugin(pluginId: String, connectionId: String, preferences: List<Preference<*>>): ZenPlugin {
        // Starts from a fresh plugin for this connection. Keys the plugin does not define are
        // ignored, because the lookup yields null and no branch matches.
        val plugin = ZenPlugin(pluginId, connectionId)
        plugin.preferences
        preferences.forEach { options ->
            val preference = plugin.preferences?.preferenceMap?.get(options.key)
            when (preference) {
                is TextPreference -> {
                    // A value of the wrong type becomes null through the safe cast, which clears
                    // the field.
                    preference.text = (options.value as? String)
                }
                is DatePreference -> {
                    // Unwraps the PlatformDate to its date. A non-date value becomes null.
                    preference.date = (options.value as? PlatformDate)?.date
                }
                is BooleanPreference -> {
                    // This is a hard cast, so a non-Boolean value throws ClassCastException.
                    preference.checked = options.value as Boolean
                }
                is ListPreference -> {
                    preference.value = (options.value as? String)
                }
            }
        }
        // The result is not saved here, so callers must call savePreferences themselves.
        return plugin
    }

    /**
     * Holds the ids that are queued or being scraped, and isEnabled reads it from other threads.
     * Adding does not check for duplicates, so an id queued twice needs two removals.
     */
    private val scrapingConnections = ConcurrentLinkedQueue<String>()

    // remove a connection from scraping queue, unsubscribe from events if its empty
    private fun removeScrapingConnection(connectionId: String) = synchronized(this@PluginManager) {
        // Removes only one occurrence of the id.
        scrapingConnections.remove(connectionId)
        if (scrapingConnections.isEmpty()) {
            if (DalreTra.getEventBus().isRegistered(this)) {
                DalreTra.getEventBus().unregister(this)
            }
            // After unregistering, clearing the interactor means SMS codes that arrive later are
            // dropped until a new scrape attaches one.
            interactor = null
        }
    }

    /**
     * Starts a scrape for an existing connection. The id is queued and QUEUED is posted on the
     * calling thread, before any background work starts.
     */
    override fun reportError(connectionId: String) {
        // Added before the launch, so isEnabled already returns true while the fetch is still
        // pending.
        this.scrapingConnections.add(connectionId)
        eventBus.post(ScrapeEvent(ScrapeEvent.Type.QUEUED, connectionId, null, null))
        CoroutineScope(pluginThread).launch {
            val context = ManagedObjectContext(repository)
            // filter by id for the connection model
            val model = Model.fromClass(Connection::class)
            // The predicate depends on what Model.fromClass returns for Connection. A model not
            // listed throws UnsupportedOperationException inside the coroutine.
            val predicate = when (model) {
                Model.ACCOUNT -> AccountPredicate(listOf(connectionId))
                Model.COMPANY -> CompanyPredicate(listOf(connectionId))
                Model.CONNECTION -> ConnectionPredicate(listOf(connectionId))
                Model.INSTRUMENT -> InstrumentPredicate(listOf(connectionId))
                Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(connectionId))
                Model.MERCHANT -> MerchantPredicate(listOf(connectionId))
                Model.NOTIFICATION -> NotificationPredicate(listOf(connectionId))
                Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(connectionId))
                Model.TAG -> TagPredicate(listOf(connectionId))
                Model.TRANSACTION -> TransactionPredicate(listOf(connectionId))
                Model.USER -> UserPredicate(listOf(connectionId))
                else -> throw UnsupportedOperationException("could not create filter for model $model")
            }
            // At most one row (limit 1, offset 0). If no connection has this id, the id leaves the
            // queue and a FINISHED event is posted before the coroutine returns.
            val connection = context.fetch(FetchRequest(Connection::class, predicate, emptySet(), emptyList(), 1, 0)).firstOrNull()
                    ?: run {
                        removeScrapingConnection(connectionId)
                        eventBus.post(ScrapeEvent(ScrapeEvent.Type.FINISHED, connectionId, null, null))
                        return@launch
                    }
            try {
                // The plugin comes from the stored connection's plugin id.
                val plugin = ZenPlugin(connection.plugin, connectionId)
                ensureInteractorAttached()
                // The callback ignores both the error and the result. Either way it dequeues the
                // id and posts FINISHED.
                ZenPlugin.scrapeNow(plugin, interactor) { _, _ ->
                    removeScrapingConnection(connectionId)
                    eventBus.post(ScrapeEvent(ScrapeEvent.Type.FINISHED, connectionId, null, null))
                }
            } catch (ex: Exception) {
                // This cleanup covers failures thrown before the callback is set up, and it
                // mirrors the callback's own cleanup.
                removeScrapingConnection(connectionId)
                eventBus.post(ScrapeEvent(ScrapeEvent.Type.FINISHED, connectionId, null, null))
                PlayServicesModule.getPlayServicesCallback().log("Plugin synchronization failed: ${connection.plugin}")
                PlayServicesModule.getPlayServicesCallback().recordException(ex)
            }
        }
    }

    override fun isEnabled(connectionId: String): Boolean {
        // Also true while ZenPlugin itself reports this connection as scraping, even when it was
        // not queued here.
        return scrapingConnections.contains(connectionId) || ZenPlugin.isScrapingPlugin(connectionId);
    }

    override fun loadParameters(pluginId: String, connectionId: String): Map<String, Any> {
        // Null preferences give an empty map. The map is returned through an unchecked cast.
        return ZenPlugin(pluginId, connectionId).preferences?.preferenceMap as Map<String, Any>? ?: mapOf()
    }

    /**
     * Creates a new connection under a random UUID and scrapes it. completion is always invoked on
     * uiThread.
     */
    override fun scrape(pluginId: String, preferences: List<Preference<*>>, completion: (Either<Throwable, PluginConnectionSummary>) -> Unit) {
        GlobalScope.launch(pluginThread) {
            val plugin = buildPlugin(pluginId, UUID.randomUUID().toString(), preferences)
            // Saving first makes the plugin's connection available for the reads below.
            plugin.savePreferences()
            val connection = plugin.connection
            // autoImport is used as an index into AutoScrape.values(). For example, 1 selects the
            // second declared constant, and an out-of-range value throws before the try.
            reportConnectionCreated(Connection.AutoScrape.values()[connection.autoImport.toInt()])
            // Unlike reportError, no QUEUED event is posted here.
            scrapingConnections.add(connection.id)
            try {
            ensureInteractorAttached()
            // If error is non-null the result is Left. Otherwise it is a summary, where, for
            // example, 3 accounts linked by pluginConnection and no save event give counts 3 and
            // 0.
            ZenPlugin.scrapeNow(plugin, interactor) { error, _ ->
                removeScrapingConnection(connection.id)
                // On success the summary is read from the connection just created: its accounts and the transactions this scrape inserted.
                val inserted = ZenPluginManager.getCallback(connection.id)?.saveEvent?.insertedTables?.get(Transaction::class.java) as List<*>?
                val result = if (error != null) Either.Left(create(error, pluginId, resources, false)) else Either.Right(PluginConnectionSummary(pluginId, plugin.manifest.title, plugin.manifest.companyId.toString(), ObjectTable.countRows(Account::class.java, "pluginConnection = ?", arrayOf(connection.id)), inserted?.size ?: 0, Connection.AutoScrape.values()[connection.autoImport.toInt()]))
                CoroutineScope(uiThread).launch {
                    completion(result)
                }
            }
            } catch (ex: Exception) {
                // Reached when attaching or starting the scrape throws synchronously, so the
                // callback above never runs.
                removeScrapingConnection(connection.id)
                CoroutineScope(uiThread).launch {
                    completion(Either.Left(create(ex, pluginId, resources, false)))
                }
            }
        }
    }

    override fun readValue(pluginId: String, connectionId: String, filePath: String): String? {
        // The handler reads the file at filePath for this plugin and connection.
        return pluginLogHandler.readLog(ZenPlugin(pluginId, connectionId), filePath)
    }

    /**
     * Returns before the accounts are stored, since the store runs later on pluginThread.
     */
    override fun writeValues(pluginId: String, connectionId: String, accounts: List<PluginAccountSkipped>) {
        GlobalScope.launch(pluginThread) {
            // Only id and title are copied into each Account.
            ZenPlugin.storeSkippedAccounts(connectionId, accounts.map { Account().apply { id = it.id; title = it.title } })
        }
    }

    override fun listItems(pluginId: String, connectionId: String): List<PluginAccountSkipped> {
        // No stored list gives an empty result.
        return ZenPlugin.loadSkippedAccounts(connectionId)?.map {
            PluginAccountSkipped(it.id, it.title)
        } ?: listOf()
    }

    override fun openSession(pluginId: String, connectionId: String): RecordSource {
        // This manager is passed to the store so that it can call back into the bridge.
        return PluginLogStore(pluginId, connectionId, this).listRecords()
    }

    // without a connection the plugin is downloaded first
    override fun getRepository(pluginId: String, connectionId: String?): Either<String, List<Any>> {
        // A download failure returns Left with the exception's message.
        try {
            if (connectionId == null) {
                ZenPluginManager.downloadPlugin(pluginId)
            }
        } catch (error: Exception) {
            return Either.Left(error.message ?: "")
        }
        val root = ZenPlugin(pluginId, connectionId).preferences
                ?: return Either.Left("Fetch preferences failed")
        // Each plugin preference becomes the matching app preference type, and unknown types are
        // dropped by mapNotNull. A missing inputType becomes "text", and checkboxes carry no
        // summary.
        return Either.Right(root.preferences.mapNotNull { field ->
                when (field) {
                    is TextPreference -> EditTextPreferenceImpl(field.key, field.title, field.summary, field.obligatory, field.text, field.inputType
                            ?: "text")
                    is DatePreference -> DatePreferenceImpl(field.key, field.title, field.summary, field.obligatory, PlatformDate(field.date))
                    is BooleanPreference -> CheckBoxPreferenceImpl(field.key, field.title, null, field.obligatory, field.checked)
                    is ListPreference -> ListPreferenceImpl(field.key, field.title, field.summary, field.obligatory, field.value, field.entries.toList(), field.entryValues.toList())
                    else -> {
                        null
                    }
                }
            })
    }

    override fun getToken(pluginId: String, connectionId: String): String {
        // Returns the plugin's sandbox path for this connection.
        return ZenPluginManager.getSandboxPath(pluginId, connectionId)
    }

    override fun applyBatch(pluginId: String, connectionId: String, preferences: List<Preference<*>>) {
        // Save-only, with no scrape, and it is not awaited by the caller.
        GlobalScope.launch(pluginThread) {
            buildPlugin(pluginId, connectionId, preferences).savePreferences()
        }
    }

    override fun clearValue(plugin: String, connectionId: String) {
        // Fire-and-forget, so the deletion may still be running when this returns.
        CoroutineScope(pluginThread).launch {
        ZenPlugin.deleteConnection(plugin, connectionId)
        }
    }

    override fun checkCredentials(pluginId: String, connectionId: String, filePath: String, content: String?): Boolean {
        // Writes content to filePath through the log handler. The method returns true without
        // checking the write.
        pluginLogHandler.writeLog(ZenPlugin(pluginId, connectionId), content, filePath)
        return true
    }

    override fun sendLog(pluginId: String, connectionId: String?, recordSource: RecordSource?, message: String?) {
        // Opens the plugin log screen with the optional connection, message and records.
        ZenPluginManager.startPluginLogActivity(pluginId, connectionId, message, recordSource)
    }

    fun onEventMainThread(event: SmsAccountHint) {
        // A code is forwarded only when it is non-null and an interactor exists. Otherwise the
        // event is dropped.
        if (event.code != null) {
            interactor?.handleAuthCode(event.code, event.accountId)
        }
    }
}
