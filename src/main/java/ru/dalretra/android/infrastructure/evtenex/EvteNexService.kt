/*
 * Runs automatic imports for the plugin connections of one AutoScrape kind and reports each result
 * through the injected presenter. scrapeAndSendNotification first requires a signed-in user and
 * injects dependencies when needed. It then uses shouldImportNow to throttle runs by a time stored
 * in preferences. Next it builds a ZenPlugin for each eligible connection, scrapes them all
 * concurrently, and flushes pending presenter items after DalreTraAPI.awaitSync. The companion
 * holds the database check for matching connections, and it uses that check to schedule or cancel
 * BackgroundPeriodicWorker.
 */
package ru.dalretra.android.infrastructure.evtenex

import app.evtenex.EvteNexPresenter
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import ru.dalretra.android.DalreTra
import ru.dalretra.android.data.repository.DalreTraAPI
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.zenplugin.ZenPlugin
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.platform.PlatformDate
import reportconfig.NotificationPreferences as VendorCredentials

class EvteNexService {

  /**
   * These are filled by inject(this) in scrapeAndSendNotification, but only when vendorCredentials
   * or preferences is still uninitialized.
   */
  @Inject
  lateinit var repository: Repository
  @Inject
  lateinit var preferences: Preferences
  @Inject
  lateinit var presenter: EvteNexPresenter
  @Inject
  lateinit var vendorCredentials: VendorCredentials

  /**
   * Turns the plugin's event stream into a suspend call. Events other than FINISHED are ignored,
   * and a FINISHED event resumes with the status and the ids of inserted Transaction rows.
   */
  private suspend fun scrapePlugin(plugin: ZenPlugin) = suspendCoroutine<Pair<Connection.Status, Set<String>>> { continuation ->
    ZenPlugin.getAccountStream(plugin, null).subscribe { event: ZenPlugin.ScrapeEvent ->
      if (event.type != ZenPlugin.ScrapeEvent.Type.FINISHED) {
        return@subscribe
      }
      // event.status is used as an index into Connection.Status, so a value outside the enum range
      // throws ArrayIndexOutOfBoundsException.
      val status = Connection.Status.values()[event.status]
      // A missing save event or a missing Transaction entry yields an empty set. Entries that are
      // not Transaction, or that have a null id, are dropped.
      val transactionIds = (event.saveEvent?.insertedTables?.get(Transaction::class.java) as List<*>?)
        ?.mapNotNull { (it as? Transaction)?.id }
        ?.toSet() ?: emptySet()
      continuation.resume(status to transactionIds)
    }
  }

  suspend fun scrapeAndSendNotification(autoScrape: Connection.AutoScrape) {
    SessionCache.ensureInitialized()
    SessionCache.getCurrentUser() ?: return
    if (!::vendorCredentials.isInitialized || !::preferences.isInitialized) {
      DalreTra.getAppComponent().createImportWorker(EvteNexAssembler(autoScrape)).inject(this)
    }
    // shouldImportNow stores the time as soon as it returns true, so a run that later finds no
    // plugins still counts as an import.
    if (!shouldImportNow(autoScrape)) {
      return
    }
    val context = ManagedObjectContext(repository)
    val connections = context.fetch(FetchRequest<Connection>())
      .filter { it.autoScrape == autoScrape }
    if (connections.isEmpty()) {
      // Only the periodical kind has a worker to cancel.
      if (autoScrape == Connection.AutoScrape.PERIODICAL) {
        BackgroundPeriodicWorker.cancelIfUnneeded(ZenUtils.getCurrentContext())
      }
      return
    }
    val isSubscriptionValid = context.user.isPaid
    val plugins = connections.mapNotNull { connection ->
      connection.takeIf {
        it.status != Connection.Status.INVALID_PREFERENCES && it.status != Connection.Status.USER_INPUT_REQUESTED
      }?.run {
        try {
          // A plugin is kept when the user is paid or its manifest needs no subscription, and when
          // codeRequired is false. A null manifest, or any exception here, drops only that
          // connection.
          ZenPlugin(plugin, id).takeIf {
            (isSubscriptionValid || !it.manifest.subscriptionRequired) && it.manifest?.codeRequired == false
          }?.apply {
            inBackground = true
          }
        } catch (e: Exception) {
          null
        }
      }
    }
    if (plugins.isEmpty()) {
      return
    }
    val pluginsProcessed = plugins.size
    var pluginIndex = 0
    // coroutineScope waits for every async scrape to finish, and awaitAll rethrows the first
    // failure.
    coroutineScope {
      plugins.map { plugin ->
        async {
          // This status is read before the scrape runs, so the presenter receives it alongside the
          // new status.
          val pluginStatus = plugin.connection.status
          val pluginTitle = plugin.manifest.title
          val (status, transactionIds) = scrapePlugin(plugin)
          // pluginIndex is the count of plugins finished so far, not this plugin's position in the
          // list. Plugins finish on several threads, so the count and the presenter are used under
          // one lock, in turn.
          synchronized(presenter) {
            presenter.onStatusChanged(pluginIndex++, pluginsProcessed, pluginTitle!!, status, transactionIds, pluginStatus)
          }
        }
      }.awaitAll()
    }
    if (presenter.pendingItems.isNotEmpty()) {
      DalreTraAPI.awaitSync()
      presenter.flushPending()
    }
  }

  companion object {
    @JvmStatic
    fun postUpdate() {
      DalreTra.runInBackground {
        updatePeriodicWork()
      }
    }

    private fun updatePeriodicWork() {
      if (hasConnectionsWithAutoScrape(Connection.AutoScrape.PERIODICAL)) {
        BackgroundPeriodicWorker.schedulePeriodicWork(ZenUtils.getCurrentContext())
      } else {
        BackgroundPeriodicWorker.cancelIfUnneeded(ZenUtils.getCurrentContext())
      }
    }

    fun hasConnectionsWithAutoScrape(autoScrape: Connection.AutoScrape): Boolean {
      SessionCache.ensureInitialized()
      // The AutoScrape ordinal is compared with the autoImport column, so reordering the enum
      // values changes which rows match. use closes the cursor.
      return SessionCache.getCurrentUser() != null && DatabaseManager.getDatabase()
        .rawQuery("SELECT id FROM `plugin_connection` WHERE autoImport = ${autoScrape.ordinal} LIMIT 1", null)
        .use { cursor -> cursor.count > 0 }
    }
  }

  // Returns true and stores the current time once enough minutes have passed since the last import of this kind
  private fun shouldImportNow(autoScrape: Connection.AutoScrape): Boolean {
    val key = when (autoScrape) {
      Connection.AutoScrape.PERIODICAL -> "LAST_PERIODICAL_IMPORT"
      Connection.AutoScrape.EVERY_EVENING -> "LAST_EVENING_IMPORT"
      Connection.AutoScrape.EVERY_MORNING -> "LAST_MORNING_IMPORT"
      // DISABLED is never throttled and stores no time.
      Connection.AutoScrape.DISABLED -> return true
    }
    // Times are in seconds. For example, with a stored 1000 and a current 2100, (2100 − 1000) / 60
    // = 18 minutes, which is under 20, so a PERIODICAL run is skipped.
    val intervalMinutes = if (autoScrape == Connection.AutoScrape.PERIODICAL) 20 else 720
    // With no stored value, the first run always imports.
    val lastImportTime = preferences.get(key) as Long?
    if (lastImportTime != null && (PlatformDate().timeMillis / 1000 - lastImportTime) / 60 < intervalMinutes) {
      return false
    } else {
      preferences.set(key, PlatformDate().timeMillis / 1000)
      preferences.apply()
      return true
    }
  }
}
