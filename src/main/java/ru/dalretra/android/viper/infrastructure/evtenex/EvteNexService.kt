/*
 * Runs automatic imports in the background as queued JobIntentService work. startImport enqueues
 * an intent carrying the AutoScrape ordinal and an optional action string. onHandleWork validates
 * the ordinal, injects dependencies and throttles by the last import time. It then loads the
 * matching plugin connections, starts a scrape for each and blocks on a latch until every scrape
 * reports FINISHED. Results go to the StatusBarPresenter and, if there are any, trigger a sync and
 * their display; on every exit except a missing session the optional action is rebroadcast. The
 * companion also decides whether the periodic alarm should stay scheduled.
 */
package ru.dalretra.android.viper.infrastructure.evtenex

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import androidx.core.app.JobIntentService
import io.reactivex.functions.Consumer
import java.util.Date
import java.util.concurrent.CountDownLatch
import ru.dalretra.android.DalreTra
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.android.database.DatabaseHelper
import ru.dalretra.android.support.SessionHelper
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.notification.NotificationService
import ru.dalretra.android.zenplugin.ZenPlugin
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.model.Connection
import ru.dalretra.mobile.presentation.presenter.evtenex.StatusBarPresenter

class EvteNexService : JobIntentService() {
    lateinit var presenter: StatusBarPresenter
    lateinit var preferences: Preferences

    lateinit var notificationService: NotificationService

    /**
     * Rebroadcasts the action string given to startImport, if any, as a bare intent.
     */
    private fun broadcastAction(intent: Intent) {
        if (intent.hasExtra("action")) {
            sendBroadcast(Intent(intent.getStringExtra("action")))
        }
    }

    /**
     * Stored times are in seconds and the gap is compared in minutes: PERIODICAL needs 20, morning
     * and evening need 720. If the last import was 600 seconds ago, the gap is 10 minutes and the
     * scrape is skipped. The timestamp is written only when a scrape is allowed; DISABLED passes
     * without touching preferences.
     */
    private fun shouldScrape(scrape: Connection.AutoScrape): Boolean {
        val key = when (scrape) {
            Connection.AutoScrape.EVERY_MORNING -> "LAST_MORNING_IMPORT"
            Connection.AutoScrape.EVERY_EVENING -> "LAST_EVENING_IMPORT"
            Connection.AutoScrape.PERIODICAL -> "LAST_PERIODICAL_IMPORT"
            Connection.AutoScrape.DISABLED -> return true
        }
        val maxIntervalBetweenScrape = (if (scrape == Connection.AutoScrape.PERIODICAL) 20 else 12 * 60).toLong()

        val preferenceLast = preferences.get(key) as Long?
        if (preferenceLast != null) {
            val now = Date().time / 1000
            val diff = (now - preferenceLast) / 60
            if (diff < maxIntervalBetweenScrape) {
                return false
            }
        }
        preferences.set(key, Date().time / 1000)
        preferences.apply()
        return true
    }

    @SuppressLint("CheckResult")
    override fun onHandleWork(intent: Intent) {
        val autoScrapeRawValue = intent.getIntExtra("autoScrape", Connection.AutoScrape.DISABLED.ordinal)
        // Out-of-range or DISABLED values end the work before any session or database access.
        if (autoScrapeRawValue < 0
            || autoScrapeRawValue >= Connection.AutoScrape.values().size
            || autoScrapeRawValue == Connection.AutoScrape.DISABLED.ordinal
        ) {
            broadcastAction(intent)
            return
        }
        SessionHelper.init()
        // Without a session the work ends without rebroadcasting the action.
        if (SessionHelper.session() == null) {
            return
        }
        // Injection runs once per service instance; the module gets the requested AutoScrape mode.
        if (!(this::notificationService.isInitialized && this::preferences.isInitialized)) {
            (application as DalreTra).component()
                .inject(EvteNexModule(Connection.AutoScrape.values()[autoScrapeRawValue]))
                .into(this)
        }

        if (!shouldScrape(Connection.AutoScrape.values()[autoScrapeRawValue])) {
            broadcastAction(intent)
            return
        }

        val statusInvalidPreferencesValue = Connection.Status.INVALID_PREFERENCES.ordinal
        val statusUserInputRequiredValue = Connection.Status.USER_INPUT_REQUESTED.ordinal

        // Picks connections set to this mode, leaving out those with invalid preferences or
        // awaiting user input, newest first.
        val importsQuery = "status != $statusInvalidPreferencesValue" +
                " AND status != $statusUserInputRequiredValue" +
                " AND autoImport = $autoScrapeRawValue"
        val imports = ObjectTable.query(PluginConnection::class.java, importsQuery, "timestamp DESC", null)
        if (imports.isNullOrEmpty()) {
            broadcastAction(intent)
            return
        }

        val zenPlugins = arrayListOf<ZenPlugin>()
        imports.forEach {
            // plugins that fail to load are skipped
            val zenPlugin = try {
                ZenPlugin(it.pluginName, it.id)
            } catch (ex: Exception) {
                null
            }
            // Only plugins whose manifest is loaded and not disabled are enabled and kept.
            zenPlugin?.apply {
                if (manifest?.isDisabled == false) {
                    isEnabled = true
                    zenPlugins.add(this)
                }
            }
        }
        // When the periodic mode has nothing runnable, its alarm is cancelled so it stops firing.
        if (zenPlugins.isEmpty()) {
            if (autoScrapeRawValue == Connection.AutoScrape.PERIODICAL.ordinal) {
                BackgroundPeriodicalImportAlarmReceiver.cancelAlarm(applicationContext)
            }
            broadcastAction(intent)
            return
        }

        val notificationsEnabled = notificationService.notificationsEnabled()
        // One count per plugin; await below returns once each scrape has sent FINISHED.
        val countDownLatch = CountDownLatch(zenPlugins.size)

        val statusIndexSet = zenPlugins.size
        // counts finished imports in the order they complete
        var statusIndex = 0

        zenPlugins.forEach { zenPlugin ->
            val initialStatusCode = Connection.Status.values()[zenPlugin.connection.statusCode]
            val alias = zenPlugin.manifest.title()

            ZenPlugin.runScrape(zenPlugin, null).subscribe(object : Consumer<ZenPlugin.ScrapeEvent> {
                override fun accept(event: ZenPlugin.ScrapeEvent) {
                    if (event.type == ZenPlugin.ScrapeEvent.Type.FINISHED) {
                        // New transaction ids are gathered only when notifications are on;
                        // otherwise the presenter gets null.
                        val newTransactionIds = if (notificationsEnabled) {
                            event.saveEvent?.tables
                                ?.get(Transaction::class.java)?.mapNotNull { (it as? Transaction)?.id }?.toMutableSet()
                        } else {
                            null
                        }

                        val statusCode = Connection.Status.values()[event.statusIndex]

                        // statusIndex is the finish position and statusIndexSet the total, for
                        // example 0 of 3 for the first plugin to finish.
                        presenter.setImportStatus(
                            statusIndex,
                            statusIndexSet,
                            alias,
                            statusCode,
                            newTransactionIds,
                            initialStatusCode
                        )
                        statusIndex++

                        countDownLatch.countDown()
                    }
                }
            })
        }
        countDownLatch.await()
        // Sync and results display happen only when the presenter recorded at least one result.
        if (presenter.results.isNotEmpty()) {
            DalreTraAPI.syncAll()
            presenter.showResults()
        }
        broadcastAction(intent)
    }

    companion object {
        fun startImport(context: Context, autoScrape: Connection.AutoScrape, action: String? = null) {
            val workIntent = Intent(context, EvteNexService::class.java)
                .apply {
                    putExtra("autoScrape", autoScrape.ordinal)
                    action?.let { putExtra("action", it) }
                }
            // Every enqueued import uses the same fixed job id, as JobIntentService expects within
            // one service class.
            enqueueWork(context, EvteNexService::class.java, 368401, workIntent)
        }

        /**
         * Returns true if at least one connection in the mode is importable; LIMIT 1 stops at the
         * first match, and any exception yields false. The cursor is closed in every case.
         */
        fun hasPendingImport(autoScrape: Connection.AutoScrape): Boolean {
            SessionHelper.init()
            var imports: Cursor? = null
            try {
                val statusInvalidPreferencesValue = Connection.Status.INVALID_PREFERENCES.ordinal
                val statusUserInputRequiredValue = Connection.Status.USER_INPUT_REQUESTED.ordinal
                val sql = "SELECT id FROM `plugin_connection` WHERE" +
                        " status != $statusInvalidPreferencesValue" +
                        " AND status != $statusUserInputRequiredValue" +
                        " AND autoImport = ${autoScrape.ordinal} LIMIT 1"
                imports = DatabaseHelper.getDatabase().rawQuery(sql, null)
                return imports != null && imports.count > 0
            } catch (ex: Exception) {
            } finally {
                imports?.close()
            }
            return false
        }

        @JvmStatic
        fun rescheduleAlarmsAsync() {
            // Defers the alarm decision to DalreTra.runWhenReady.
            DalreTra.runWhenReady(PeriodicalAlarmRunnable)
        }

        /**
         * Keeps the periodic alarm only while some connection still uses PERIODICAL imports, and
         * cancels it otherwise.
         */
        private object PeriodicalAlarmRunnable : Runnable {
            override fun run() {
                if (hasPendingImport(Connection.AutoScrape.PERIODICAL)) {
                    BackgroundPeriodicalImportAlarmReceiver.scheduleAlarm(ZenUtils.getCurrentContext())
                } else {
                    BackgroundPeriodicalImportAlarmReceiver.cancelAlarm(ZenUtils.getCurrentContext())
                }
            }
        }
    }
}
