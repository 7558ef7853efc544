/*
 * Follows one scrape run through per-connection status reports. It shows connection errors on the
 * view, collects sync ids into pendingItems, and after the last report may show a summary of OK
 * connections. interactor and mode must be set before any status report or flush, because both
 * read them. The per-run state is cleared whenever a report arrives with index 0.
 */
package app.evtenex

import ru.dalretra.mobile.domain.interactor.evtenex.EvteNexNotifier2
import ru.dalretra.mobile.domain.interactor.evtenex.EvteNexScheduler
import ru.dalretra.mobile.domain.interactor.evtenex.ImportProblem
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.service.transactionnotification.PluginNotification
import ru.dalretra.mobile.domain.service.transactionnotification.SmsNotification
import ru.dalretra.mobile.domain.service.transactionnotification.SyncIdsNotification
import ru.dalretra.mobile.domain.service.transactionnotification.TransactionNotificationMarker
import ru.dalretra.mobile.presentation.view.evtenex.EvteNexView

class EvteNexPresenter : EvteNexNotifier2 {

    /**
     * Every view call uses ?., so a detached presenter silently drops what it would show.
     */
    var view: EvteNexView? = null
    lateinit var interactor: EvteNexScheduler
    lateinit var mode: Connection.AutoScrape

    /**
     * Set on the first KEYCHAIN_ERROR in a run, so later ones in the same run are not shown.
     */
    private var keychainErrorShown = false
    val pendingItems = mutableSetOf<String>()
    private val okTitles = mutableSetOf<String>()

    override fun handleNotification(notification: TransactionNotificationMarker?) {
        notification ?: return
        view?.showNotification(notification)
    }

    /**
     * Schedules only while an import is running and ids are waiting; the set is not cleared here.
     */
    fun flushPending() {
        if (interactor.isImportRunning() && pendingItems.isNotEmpty()) {
            interactor.scheduleImports(pendingItems)
        }
    }

    /**
     * Only unknown format and unknown account problems reach the view; every other ImportProblem
     * is ignored.
     */
    fun onImportError(error: ImportProblem) {
        when (error) {
            is ImportProblem.UnknownFormat -> {
                view?.showNotification(SmsNotification(error.sender, error.text))
            }
            is ImportProblem.UnknownAccount -> {
                view?.showNotification(SyncIdsNotification(error.syncId))
            }
            else -> {}
        }
    }

    fun onStatusChanged(
            index: Int,
            count: Int,
            title: String,
            status: Connection.Status,
            syncIds: Set<String>?,
            oldStatus: Connection.Status?
    ) {
        // Index 0 starts a new run, so titles, ids and the keychain flag from the previous run are
        // dropped here.
        if (index == 0) {
            okTitles.clear()
            pendingItems.clear()
            keychainErrorShown = false
        }

        if (status == Connection.Status.OK) {
            okTitles += title
        }

        syncIds?.let { pendingItems.addAll(it) }

        // Shown only when the status changed and is neither OK nor ERROR. For example, two
        // connections that turn KEYCHAIN_ERROR in one run: the first is shown and sets the flag,
        // the second is suppressed.
        if (status != oldStatus
            && status != Connection.Status.OK
            && status != Connection.Status.ERROR
            && (status != Connection.Status.KEYCHAIN_ERROR || !keychainErrorShown)
        ) {
            if (status == Connection.Status.KEYCHAIN_ERROR) {
                keychainErrorShown = true
            }
            view?.showConnectionError(title, status)
        }

        // last scraped item
        if (index >= count - 1)
            notifyPendingErrors()
    }

    private fun notifyPendingErrors() {
        // The summary appears only outside PERIODICAL mode, when no sync ids were collected, at
        // least one connection was OK and an import is still running.
        if (mode != Connection.AutoScrape.PERIODICAL && pendingItems.isEmpty() && okTitles.isNotEmpty() && interactor.isImportRunning())
            view?.showNotification(PluginNotification(okTitles))
    }
}
