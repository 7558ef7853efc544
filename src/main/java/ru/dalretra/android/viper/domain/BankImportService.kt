/*
 * Runs bank imports through plugin connections and reports progress to a caller-supplied
 * interactor. syncPluginConnections creates a ZenPlugin for each connection on the worker
 * scheduler and starts a scrape for it. STARTED and FINISHED events and scrape errors are handled
 * on the UI scheduler, where shared counters track when every connection has ended; the interactor
 * then gets the number of transactions added and the Completable completes.
 * BackgroundSyncInteractor asks for plugin codes by showing a dialog on the main thread while
 * blocking the calling thread until an answer, a cancel, a dialog failure or the timeout.
 */
package ru.dalretra.android.viper.domain

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import io.reactivex.Completable
import io.reactivex.Scheduler

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Named

import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.PluginAccountsDialogFragment
import ru.dalretra.android.support.Profile
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.repository.PluginConnectionRepository
import ru.dalretra.android.widget.EditText
import ru.dalretra.android.widget.TextView
import ru.dalretra.android.zenplugin.AccountParser
import ru.dalretra.android.zenplugin.ZPInteractor
import ru.dalretra.android.zenplugin.ZPManifest
import ru.dalretra.android.zenplugin.ZenPlugin

class BankImportService @Inject constructor(
        val pluginConnectionRepository: PluginConnectionRepository,
        @Named("WORKER") val workerScheduler: Scheduler,
        @Named("SCHEDULER_ZEN_PLUGIN") val pluginScheduler: Scheduler,
        @Named("UI") val uiScheduler: Scheduler,
        val context: Context) {

    /**
     * number is the zero-based start order of a plugin, taken from the counter before it is
     * incremented, and count is the total number of connections in the sync.
     */
    data class BankImportStatus(val number: Int, val count: Int)

    fun isUserInputNeeded(): Boolean {
        for (connection in pluginConnectionRepository.getAllPluginConnectionsData()) {
            // A ZenPlugin, and so its manifest, is built only for auto-import connections, and the
            // first one that needs a code returns true.
            if (connection.autoImport && ZenPlugin(connection.pluginID, connection.id).manifest.codeRequired) {
                return true;
            }
        }
        return false;
    }

    fun getAutoImportConnections(): List<PluginConnection> = pluginConnectionRepository.getAutoImportConnections()

    fun syncPluginConnections(interactor: SyncInteractor, connections: List<PluginConnection>? = null): Completable {
        // Runs when this method is called, not when the Completable is subscribed.
        Profile.load()
        return Completable.create { emitter ->
                try {
                    // A null argument means all connections, while an explicit empty list
                    // completes at once without calling the interactor.
                    val connectionsData: List<PluginConnection> = connections ?: pluginConnectionRepository.getAllPluginConnectionsData()
                    if (connectionsData.isEmpty()) {
                        emitter.onComplete()
                        return@create
                    }
                    // started plugins, finished plugins and transactions added so far
                    var counter = 0; var finished = 0; var result = 0; val count = connectionsData.size
                    // Example: with three connections where one plugin fails to construct, that
                    // one counts as finished at once, and the other two bring finished to 3 when
                    // their scrapes end.
                    for (connection in connectionsData) {
                        val plugin = try {
                            ZenPlugin(connection.pluginID, connection.id)
                        } catch (e: Throwable) {
                            // counter and finished are changed only in callbacks run through
                            // uiScheduler, so a failed construction posts its update there instead
                            // of changing them on the worker thread.
                            uiScheduler.scheduleDirect {
                                counter++
                                finished++
                                if (finished >= count) {
                                    interactor.syncFinished(result)
                                    emitter.onComplete()
                                }
                            }
                            continue
                        }

                        ZenPlugin.scrape(plugin, interactor).observeOn(uiScheduler).subscribe({
                            when (it.type) {
                                ZenPlugin.ScrapeEvent.Type.STARTED -> {
                                    val pluginManifest = plugin.manifest
                                    // The post-increment passes the old value, so the first plugin
                                    // to start reports 0.
                                    interactor.syncStarted(pluginManifest, BankImportStatus(counter++, count))
                                }
                                ZenPlugin.ScrapeEvent.Type.FINISHED -> {
                                    finished++
                                    result += it.event?.inserted?.get(Transaction::class.java)?.size ?: 0
                                    if (finished >= count) {
                                        interactor.syncFinished(result)
                                        emitter.onComplete()
                                    }
                                }
                            }
                        }, {
                            // A scrape that ends with an error still counts as finished.
                            finished++
                            if (finished >= count) {
                                interactor.syncFinished(result)
                                emitter.onComplete()
                            }
                        })
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }.subscribeOn(workerScheduler).observeOn(uiScheduler)
    }

    /**
     * Adds start and finish callbacks for a sync to the plugin interactor.
     */
    abstract class SyncInteractor(val context: Context) : ZPInteractor() {
        abstract fun syncFinished(transactionsAdded: Int)
        abstract fun syncStarted(manifest: ZPManifest, bankImportStatus: BankImportStatus)
    }

    abstract class BackgroundSyncInteractor(context: Context) : SyncInteractor(context) {
        /**
         * Blocks the calling thread for at most timeoutInMin minutes and returns the entered text,
         * or null after a cancel, a dialog failure, an interrupt or a timeout without input.
         */
        override fun retrieveCode(company: Long?, comment: String?, image: Any?, timeoutInMin: Int, inputType: Int): String? {
            mCompany = company
            var code: String? = null
            val latch = CountDownLatch(1)
            // Clearing mCode before the dialog opens stops a code from an earlier request from
            // being returned.
            mCode = null
            DalreTra.runOnMainThread(Runnable {
                val popUp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    AlertDialog.Builder(context, R.style.AlertDialogGlobal)
                else
                    AlertDialog.Builder(context)
                val view = ZenUtils.inflateLayout(R.layout.plugin_code_popup)
                mCodeAlertEditText = view!!.findViewById<View>(R.id.code_text) as EditText
                // An inputType of 0 keeps the input type set by the layout.
                if (inputType != 0)
                    mCodeAlertEditText!!.inputType = inputType
                val tvMessage = view.findViewById<View>(R.id.message) as TextView
                tvMessage.text = comment
                popUp.setCancelable(false)
                popUp.setView(view)
                popUp.setPositiveButton("OK") { _, _ ->
                    mCode = mCodeAlertEditText!!.text.toString()
                    ZenUtils.hideSoftKeyboard(view)
                    mCodeAlertEditText = null
                    latch.countDown()
                }
                popUp.setOnCancelListener {
                    ZenUtils.hideSoftKeyboard(view)
                    mCodeAlertEditText = null
                    latch.countDown()
                }
                try {
                    val dialog = popUp.create()
                    val window = dialog.window
                    if (window != null) {
                        // A system alert window type lets the dialog be shown from a context that
                        // is not an activity.
                        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                        window.attributes.gravity = Gravity.TOP
                        window.attributes.y = 100
                    }
                    dialog.show()
                } catch (ignored: Exception) {
                    // If the dialog cannot be created or shown, the latch is released so the
                    // caller gets null at once instead of waiting for the whole timeout.
                    latch.countDown()
                }
            })
            try {
                // Whether the wait ends early or times out, the caller gets whatever mCode holds
                // at that moment.
                latch.await(timeoutInMin.toLong(), TimeUnit.MINUTES)
                code = mCode
            } catch (ignored: InterruptedException) {
                // The thread's interrupt flag is restored and null is returned.
                Thread.currentThread().interrupt()
            }

            return code
        }

        override fun handleAccount(account: AccountParser.AccountData, listener: PluginAccountsDialogFragment.OnDialogResponseListener) {
            // Account choices from the plugin are ignored during a background sync.
            return
        }
    }
}
