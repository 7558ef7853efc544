/*
 * Connects the app-wide DalreTra event bus to EventSubscriber listeners that it holds only weakly.
 * When the first listener arrives, subscribe registers this object with the global bus and
 * schedules a cleanup check. That registration ends through unsubscribe or the cleanup once no
 * listeners remain. The global bus calls the onEvent and onEventMainThread methods, which turn
 * table-level save, scrape, sync and removal events into domain events and hand each one to every
 * held listener in its own coroutine on the given context. Every read or change of the listener
 * set synchronizes on the set itself.
 */
package ru.dalretra.android.infrastructure.eventbus

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.db.tableobjects.Account
import ru.dalretra.android.infrastructure.db.tableobjects.Budget
import ru.dalretra.android.infrastructure.db.tableobjects.Company
import ru.dalretra.android.infrastructure.db.tableobjects.Instrument
import ru.dalretra.android.infrastructure.db.tableobjects.Merchant
import ru.dalretra.android.infrastructure.db.tableobjects.ObjectTable
import ru.dalretra.android.infrastructure.db.tableobjects.PluginConnection
import ru.dalretra.android.infrastructure.db.tableobjects.Reminder
import ru.dalretra.android.infrastructure.db.tableobjects.ReminderMarker
import ru.dalretra.android.infrastructure.db.tableobjects.Tag
import ru.dalretra.android.infrastructure.db.tableobjects.Transaction
import ru.dalretra.android.infrastructure.db.tableobjects.User
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Connection
import unnamed.CashbackDate
import unnamed.CoroutineContextHolder
import unnamed.EmptyEvent
import app.changes.EventBus
import unnamed.EventSubscriber
import unnamed.IdQuery
import unnamed.PostedEvent
import unnamed.SaveEventBatch
import unnamed.ScrapeEventSource
import unnamed.ScrapeStatusEvent
import unnamed.SyncEvent

class EventBusImpl(private val context: CoroutineContextHolder) : EventBus {
    /**
     * Weak references let subscribers be garbage collected without calling unsubscribe; cleared
     * entries are pruned by unsubscribeTask.
     */
    private val listeners = HashSet<WeakReference<EventSubscriber>>()

    // Delay after the first subscription before the bus registration is checked again
    private val unsubscribeDelayMs: Long = 10 * 60 * 1000 //10 min

    // Drops collected subscribers and unregisters from the bus when none are left
    private val unsubscribeTask = Runnable {
        synchronized(listeners) {
            listeners.removeAll { it.get() == null }
            if (listeners.isEmpty() && DalreTra.getEventBus().isRegistered(this)) {
                DalreTra.getEventBus().unregister(this)
            }
        }
    }

    override fun post(event: PostedEvent) {
        // Off the main looper, post is relaunched in a coroutine on the held context, so the
        // global bus is posted to only from the main looper thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalScope.launch(context) {
                post(event)
            }
            return
        }
        DalreTra.getEventBus().post(event)
    }

    override fun subscribe(subscriber: EventSubscriber) {
        synchronized(listeners) {
            if (listeners.isEmpty()) {
                // Registration is checked only when the set goes from empty to non-empty, and it
                // is skipped if the bus already holds this object, so it is not repeated.
                if (!DalreTra.getEventBus().isRegistered(this)) DalreTra.getEventBus().k(this, false, 0)

                // Handler() needs a looper on the calling thread; without one no delayed cleanup
                // is scheduled.
                if (Looper.myLooper() != null) {
                    Handler().postDelayed(unsubscribeTask, unsubscribeDelayMs)
                }
            }
            // The duplicate check compares referents, so subscribing the same object twice leaves
            // a single entry.
            if (listeners.firstOrNull { it.get() == subscriber } == null) {
                listeners.add(WeakReference(subscriber))
            }
        }
    }

    override fun unsubscribe(subscriber: EventSubscriber) {
        synchronized(listeners) {
            // Only the first matching entry is removed; when the set becomes empty the global bus
            // registration ends as well.
            listeners.firstOrNull { it.get() == subscriber }?.let { listeners.remove(it) }
            if (listeners.isEmpty() && DalreTra.getEventBus().isRegistered(this)) {
                DalreTra.getEventBus().unregister(this)
            }
        }
    }

    fun onEvent(event: ObjectTable.SaveEvent) {
        // Each map of saved rows becomes a list of IdQuery values; a null map gives an empty list
        // and rows of unmapped types are dropped by mapNotNull.
        val created = event.created?.values?.mapNotNull { it.toModelEntity() }.orEmpty()
        val updated = event.updated?.values?.mapNotNull { it.toModelEntity() }.orEmpty()
        val deleted = event.deleted?.values?.mapNotNull { it.toModelEntity() }.orEmpty()
        val eventBatch = SaveEventBatch(created, updated, deleted)
        synchronized(listeners) {
            // Each listener gets its own coroutine, so one slow subscriber does not hold up the
            // rest; a collected reference just skips delivery.
            listeners.forEach { weakRef ->
                GlobalScope.launch(context) {
                    weakRef.get()?.onEvent(eventBatch)
                }
            }
        }
    }

    fun onEventMainThread(event: ScrapeEventSource) {
        // Out-of-range values give a null status: with three Status values, f = 2 picks the third
        // and f = 3 or -1 yields null.
        val status =
            if (event.f in 0..(Connection.Status.values().size - 1))
                Connection.Status.values()[event.f]
            else {
                null
            }
        // e is scaled by 1000 before wrapping, so 90 becomes CashbackDate(90000); null stays null.
        val time = if (event.e == null) null else CashbackDate(event.e * 1000L)
        // The when is exhaustive over the three source types, mapping each to the ScrapeEvent type
        // of the same name.
        val t = when (event.b) {
            ScrapeEventSource.Type.QUEUED -> ScrapeEvent.Type.QUEUED
            ScrapeEventSource.Type.STARTED -> ScrapeEvent.Type.STARTED
            ScrapeEventSource.Type.FINISHED -> ScrapeEvent.Type.FINISHED
        }
        synchronized(listeners) {
            val scrapeEvent = ScrapeStatusEvent(t, event.a, status, time)
            listeners.forEach { weakRef ->
                GlobalScope.launch(context) {
                    weakRef.get()?.onEvent(scrapeEvent)
                }
            }
        }
    }

    fun onEvent(event: PostedEvent) {
        synchronized(listeners) {
            listeners.forEach { weakRef ->
                GlobalScope.launch(context) {
                    weakRef.get()?.onEvent(event)
                }
            }
        }
    }

    fun onEvent(event: SyncEvent) {
        synchronized(listeners) {
            listeners.forEach { weakRef ->
                GlobalScope.launch(context) {
                    // Sync events carry nothing to listeners; each one receives a fresh
                    // EmptyEvent.
                    weakRef.get()?.onEvent(EmptyEvent())
                }
            }
        }
    }

    fun onEvent(event: PluginConnection.RemoveEvent) {
        // A removal is reported as a batch where only the deleted list is filled; a null id throws
        // here.
        val ids = listOf(IdQuery(event.id!!, Model.CONNECTION))
        val eventBatch = SaveEventBatch(emptyList(), emptyList(), ids)
        synchronized(listeners) {
            listeners.forEach { weakRef ->
                GlobalScope.launch(context) {
                    weakRef.get()?.onEvent(eventBatch)
                }
            }
        }
    }

    /**
     * Company, Instrument and User are keyed by lid as a string and the rest by id, which must be
     * non-null; any other table type maps to null and is skipped.
     */
    private fun ObjectTable.toModelEntity() =
        when (this) {
            is PluginConnection -> IdQuery(id!!, Model.CONNECTION)
            is Account -> IdQuery(id!!, Model.ACCOUNT)
            is Budget -> IdQuery(id!!, Model.BUDGET)
            is Company -> IdQuery(lid.toString(), Model.COMPANY)
            is Instrument -> IdQuery(lid.toString(), Model.INSTRUMENT)
            is Merchant -> IdQuery(id!!, Model.MERCHANT)
            is Reminder -> IdQuery(id!!, Model.REMINDER)
            is ReminderMarker -> IdQuery(id!!, Model.REMINDER_MARKER)
            is Tag -> IdQuery(id!!, Model.TAG)
            is Transaction -> IdQuery(id!!, Model.TRANSACTION)
            is User -> IdQuery(lid.toString(), Model.USER)
            else -> null
        }
}
