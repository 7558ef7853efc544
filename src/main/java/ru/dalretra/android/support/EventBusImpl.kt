/*
 * Bridges the app-wide bus returned by DalreTra.getEventBus() to weakly held EventListener
 * subscribers. Incoming app events (object saves, scrape progress, timeline and date changes, edit
 * results, connection removals) are converted to domain types such as ChangeSet, ScrapeEvent and
 * EditEvent. The converted event is handed to each stored reference in its own coroutine on
 * uiContext. The first subscription registers this object with the app bus and, when the thread
 * has a Looper, schedules a repeating cleanup pass that prunes collected listeners and unregisters
 * once none remain. Every read or change of the listener set is synchronized on that set.
 */
package ru.dalretra.android.support

import android.os.Handler
import android.os.Looper
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.EditTransactionFragment
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.Company
import ru.dalretra.android.tableobjects.Instrument
import ru.dalretra.android.tableobjects.Merchant
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.User
import ru.dalretra.android.zenplugin.ZenPlugin
import ru.dalretra.mobile.domain.eventbus.EditEvent
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.platform.PlatformDate

class EventBusImpl(private val uiContext: CoroutineContext) : EventBus {

    /**
     * Weak references keep subscribers collectable; WeakReference equality is identity, so
     * duplicates are detected by comparing referents instead.
     */
    private val listeners = HashSet<WeakReference<EventListener>>()
    /**
     * Cleanup interval in milliseconds: 10 × 60 × 1000 = 600000, i.e. ten minutes.
     */
    private val delay = 10*60*1000L

    // True while a cleanup pass is pending; guarded by synchronizing on listeners.
    private var cleanupScheduled = false

    // Periodically drops collected listeners and unregisters from the app bus once none are left
    private val checkListenersTask = object : Runnable {
        override fun run() {
            synchronized(listeners) {
                // Drops references whose listener has been garbage-collected.
                listeners.removeAll { it.get() == null }
                if (listeners.isEmpty()) {
                    // Clearing the flag lets the next first subscriber schedule a fresh pass.
                    cleanupScheduled = false
                    if (DalreTra.getEventBus().isRegistered(this@EventBusImpl)) {
                        DalreTra.getEventBus().unregister(this@EventBusImpl)
                    }
                } else {
                    // The no-argument Handler binds to the current thread's Looper, so the task
                    // reposts itself on the thread it runs on.
                    Handler().postDelayed(this, delay)
                }
            }
        }
    }

    /**
     * Company, Instrument and User are keyed by lid converted to a string, the rest by id; any
     * other table type yields null, which callers drop.
     */
    private fun toModel(table: ObjectTable): ManagedObjectId? {
        return when (table) {
            is PluginConnection -> ManagedObjectId(Model.CONNECTION, table.id)
            is Account -> ManagedObjectId(Model.ACCOUNT, table.id)
            is Budget -> ManagedObjectId(Model.BUDGET, table.id)
            is Company -> ManagedObjectId(Model.COMPANY, table.lid.toString())
            is Instrument -> ManagedObjectId(Model.INSTRUMENT, table.lid.toString())
            is Merchant -> ManagedObjectId(Model.MERCHANT, table.id)
            is Reminder -> ManagedObjectId(Model.REMINDER, table.id)
            is ReminderMarker -> ManagedObjectId(Model.REMINDER_MARKER, table.id)
            is Tag -> ManagedObjectId(Model.TAG, table.id)
            is Transaction -> ManagedObjectId(Model.TRANSACTION, table.id)
            is User -> ManagedObjectId(Model.USER, table.lid.toString())
            else -> null
        }
    }

    override fun post(event: TimelineChange) {
        // Off the main looper the post is relaunched on uiContext and this method re-checks, so
        // the app bus is only posted to from the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalScope.launch(uiContext) {
                post(event)
            }
        } else {
            DalreTra.getEventBus().post(event)
        }
    }

    override fun subscribe(listener: EventListener) {
        synchronized(listeners) {
            // Only an empty set triggers registration, so the bus is registered once for the first
            // subscriber.
            if (listeners.isEmpty()) {
                if (!DalreTra.getEventBus().isRegistered(this)) {
                    DalreTra.getEventBus().register(this)
                }
                // Handler() needs a Looper on the calling thread; the flag keeps cleanup passes
                // from stacking.
                if (Looper.myLooper() != null && !cleanupScheduled) {
                    Handler().postDelayed(checkListenersTask, delay)
                    cleanupScheduled = true
                }
            }
            // Adds a new reference only when no stored one already points to an equal listener.
            listeners.find { it.get() == listener }
                ?: listeners.add(WeakReference(listener))
        }
    }

    override fun unsubscribe(listener: EventListener) {
        synchronized(listeners) {
            listeners.find { it.get() == listener }
                ?.let { listeners.remove(it) }
            // When the last listener leaves, this unregisters immediately; a still-pending cleanup
            // pass will then find the set empty and reset the flag.
            if (listeners.isEmpty() && DalreTra.getEventBus().isRegistered(this)) {
                DalreTra.getEventBus().unregister(this)
            }
        }
    }

    fun onEvent(event: ObjectTable.SaveEvent) {
        // Map values are cast to lists and flattened; null maps count as empty and unmappable
        // tables are skipped.
        val inserted = event.insertedTables.orEmpty().values.flatMap { it as List<*> }
            .mapNotNull { toModel(it as ObjectTable) }
        val updated = event.updatedTables.orEmpty().values.flatMap { it as List<*> }
            .mapNotNull { toModel(it as ObjectTable) }
        val deleted = event.deletedTables.orEmpty().values.flatMap { it as List<*> }
            .mapNotNull { toModel(it as ObjectTable) }
        val changeSet = ChangeSet(inserted, updated, deleted)
        synchronized(listeners) {
            listeners.forEach {
                // The referent is read when the coroutine runs, so a listener collected before
                // then is silently skipped.
                GlobalScope.launch(uiContext) {
                    it.get()?.onEvent(changeSet)
                }
            }
        }
    }

    fun onEventMainThread(event: ZenPlugin.ScrapeEvent) {
        // The status is an ordinal; a value outside the enum's range (negative or ≥ its size)
        // becomes null.
        val status = if (event.status in 0 until Connection.Status.values().size) {
            Connection.Status.values()[event.status]
        } else {
            null
        }
        // The timestamp is in seconds, e.g. 90 becomes 90000 ms.
        val date = event.timestamp?.let { PlatformDate(it * 1000L) }
        val type = when (event.type) {
            ZenPlugin.ScrapeEvent.Type.QUEUED -> ScrapeEvent.Type.QUEUED
            ZenPlugin.ScrapeEvent.Type.STARTED -> ScrapeEvent.Type.STARTED
            ZenPlugin.ScrapeEvent.Type.FINISHED -> ScrapeEvent.Type.FINISHED
        }
        synchronized(listeners) {
            val zmEvent = ScrapeEvent(type, event.uid, status, date)
            listeners.forEach {
                // One coroutine is started per stored reference, with a block built from that
                // reference and the converted event.
                GlobalScope.launch(uiContext, block = EventBusImplOnEventMainThreadClosure1x1x1(it, zmEvent))
            }
        }
    }

    fun onEvent(event: TimelineChange) {
        synchronized(listeners) {
            listeners.forEach {
                GlobalScope.launch(uiContext) {
                    it.get()?.onEvent(event)
                }
            }
        }
    }

    /**
     * The incoming event carries nothing used; each listener gets its own new DateChange.
     */
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: DalreTra.DateChangedEvent) {
        synchronized(listeners) {
            listeners.forEach {
                GlobalScope.launch(uiContext) {
                    it.get()?.onEvent(DateChange())
                }
            }
        }
    }

    fun onEvent(event: EditTransactionFragment.EditResult) {
        val managedObjectId = toModel(event.table)
        // Request codes 1, 2 and 3 map to inserted, updated and deleted; any other code, or a
        // table toModel cannot map, sends nothing.
        val state = when (event.requestCode) {
            1 -> EditEvent.State.INSERTED
            2 -> EditEvent.State.UPDATED
            3 -> EditEvent.State.DELETED
            else -> null
        }
        if (managedObjectId != null && state != null) {
            val zmEvent = EditEvent(managedObjectId, state)
            synchronized(listeners) {
                listeners.forEach {
                    GlobalScope.launch(uiContext, block = EventBusImplOnEventClosure4x1x1(it, zmEvent))
                }
            }
        }
    }

    fun onEvent(event: PluginConnection.RemoveEvent) {
        // A connection removal is reported as a change set whose only entry is the deleted
        // connection id.
        val changeSet = ChangeSet(emptyList(), emptyList(), listOf(ManagedObjectId(Model.CONNECTION, event.id)))
        synchronized(listeners) {
            listeners.forEach {
                GlobalScope.launch(uiContext, block = EventBusImplOnEventClosure5x1x1(it, changeSet))
            }
        }
    }
}
