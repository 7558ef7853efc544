/*
 * Keeps the account list shown through output in step with scrape progress and connection
 * removals. The list comes from interactor.accounts, mapped to AccountListItem and sorted, and
 * setConnections stores it in slot 0 of connectionsCache. A scrape event for a cached id patches
 * that item and pushes a one-row update. Finished scrapes of unknown ids, connection prompts and
 * removals reload the whole list. The event handlers do nothing until setConnections has filled
 * the cache.
 */
package ru.dalretra.android.viper.modules.accounts

import de.greenrobot.event.EventBus
import f.b.m
import f.b.n
import f.b.o
import f.b.q
import f.b.s.d_2
import kotlinx.coroutines.runBlocking
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.zenplugin.ZenPlugin
import ru.dalretra.mobile.data.model.Connection
import ru.dalretra.mobile.domain.interactor.accounts.AccountVO
import ru.dalretra.mobile.domain.interactor.accounts.AccountsDomainInteractor
import tableview.IndexPath
import ru.dalretra.mobile.presentation.view.list.TransactionChanges
import java.util.Comparator
import java.util.Date

class AccountsInteractor(val output: AccountsOutput,
                         private val eventBus: EventBus,
                         private val uiScheduler: m,
                         private val backgroundScheduler: m,
                         val interactor: AccountsDomainInteractor) {
    private inner class AccountsSource : q<List<AccountListItem>> {
        /**
         * runBlocking blocks the calling thread until interactor.accounts returns, then the sorted
         * list is passed to it.a in one call.
         */
        override fun a(it: o<List<AccountListItem>>) = it.a(runBlocking {
            interactor.accounts.map {
                AccountListItem().apply {
                    id = it.accountId
                    type = it.type
                    title = it.title
                    lastScrapeDate = it.lastScrapeDate?.toJavaDate()
                    status = it.lastScrapeStatus
                }
            }.sortedWith(getComparator())
        })
    }

    /**
     * Only index 0 is used. Null there means no list has been stored yet.
     */
    private val connectionsCache = arrayOfNulls<List<AccountListItem>>(2)

    private fun getComparator(): Comparator<AccountListItem> =
            compareBy<AccountListItem>({ it.type.ordinal }, { it.title?.toLowerCase() ?: "" })

    fun register() {
        // Exceptions from eventBus.d are swallowed, so calling register again does not fail.
        try {
            eventBus.d(this)
        } catch (ignore: Exception) {
        }
    }

    fun unregister() {
        eventBus.f(this)
    }

    fun onEventMainThread(event: ZenPlugin.ScrapeEvent) {
        event.id ?: return
        val isScraping = ZenPlugin.isScraping(event.id)
        val cache = connectionsCache[0] ?: return
        val index = cache.indexOfFirst { event.id == it.id }

        // An id missing from the cache causes a full reload only on FINISHED; other event types
        // are dropped.
        if (index < 0) {
            if (event.type == ZenPlugin.ScrapeEvent.Type.FINISHED) {
                refreshConnections(null)
            }
        } else {
            val item = cache[index]
            // A negative statusIndex keeps the cached status; otherwise it indexes
            // Connection.Status.values(), so 0 picks the first declared status.
            val status = if (event.statusIndex >= 0) Connection.Status.values()[event.statusIndex] else item.status
            val date = event.date?.toDate() ?: item.lastScrapeDate
            // Notifies output only when the scraping flag, date or status actually changed, as a
            // non-animated update of row (index, 0).
            if (!(item.scraping == isScraping && item.lastScrapeDate == date && item.status == status)) {
                item.scraping = isScraping
                item.lastScrapeDate = date
                item.status = status
                val changes = TransactionChanges()
                changes.indexPaths = listOf(IndexPath(index, 0))
                changes.animated = false
                output.updateConnections(cache, changes, 0)
            }
        }
    }

    fun handlePrompt(prompt: AccountListItem) {
        if (prompt.type === AccountVO.Type.CONNECTION_PROMPT) {
            refreshConnections(prompt.id)
        }
    }

    fun setConnections(connections: List<AccountListItem>) {
        for (item in connections) {
            // Items without an id are skipped and keep their scraping flag.
            val id = item.id ?: continue
            if (item.type === AccountVO.Type.CONNECTION) {
                item.scraping = ZenPlugin.isScraping(id)
            }
        }
        // The list is copied, though the items themselves are shared with the caller.
        connectionsCache[0] = ArrayList(connections)
    }

    fun fetchConnectionsFromDb(): n<List<AccountListItem>> =
            n.a(AccountsSource())

    private fun refreshConnections(id: String?) {
        // A prompt's id is reset before the reload.
        id?.also { interactor.resetConnection(it) }

        fetchConnectionsFromDb()
                .b(backgroundScheduler)
                .a(uiScheduler)
                .a(d_2 {
                    setConnections(it)
                    val changes = TransactionChanges()
                    changes.fullReload = true
                    output.updateConnections(it, changes, 0)
                }, LogErrorConsumer)
    }

    // Scrape timestamps come in seconds
    private fun Long?.toDate(): Date? =
            if (this == null) null else Date(this * 1000)

    fun onEventMainThread(event: PluginConnection.RemoveEvent) {
        // Removals are ignored until a list has been cached.
        connectionsCache[0] ?: return
        refreshConnections(null)
    }
}
