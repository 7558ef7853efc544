/*
 * Connects the app-wide event bus to a set of weakly held EventListener objects. Listeners are
 * added and removed under a lock on that set. The first addition registers this object on the bus
 * and, on a Looper thread, starts a repeating cleanup pass that prunes cleared references and
 * leaves the bus once none remain. Bus callbacks turn app-side events (scrape progress, table
 * saves, object edits, connection removal) into model-layer events, mapping table objects to
 * ManagedObjectId. Each event is then delivered to every listener in its own coroutine launched in
 * uiContext, while postEvent hands events straight to the bus.
 */
package ru.dalretra.android.support

import android.os.Handler
import android.os.Looper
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
import ru.dalretra.mobile.data.model.Connection
import ru.dalretra.mobile.data.model.ManagedObjectId
import ru.dalretra.mobile.data.model.Model
import ru.dalretra.mobile.domain.eventbus.BusEvent
import ru.dalretra.mobile.domain.eventbus.EditEvent
import app.changes.EventListener
import ru.dalretra.mobile.domain.eventbus.EventService
import ru.dalretra.mobile.domain.eventbus.ListenerRegistry
import ru.dalretra.mobile.domain.eventbus.ModelChanges
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
import ru.dalretra.mobile.platform.DateConverter

class EventServiceImpl(private val uiContext: CoroutineContext) : EventService, ListenerRegistry {

    /**
     * Weak references keep this service from holding listeners alive. WeakReference compares by
     * identity, so the HashSet alone does not stop duplicates; addListener checks referents for
     * that.
     */
    private val listeners = HashSet<WeakReference<EventListener>>()

    // True while a cleanup pass is pending; guarded by synchronizing on listeners.
    private var cleanupScheduled = false

    // Periodically drops collected listeners and leaves the bus once none are left.
    private val checkListenersRunnable: Runnable = object : Runnable {
        // Holds the lock for the whole pass, so adds and removes cannot interleave with pruning.
        override fun run() {
            synchronized(listeners) {
                listeners.removeAll { it.get() == null }
                if (listeners.isEmpty()) {
                    // Clearing the flag lets a later addListener start a new cleanup chain after
                    // the service has left the bus.
                    cleanupScheduled = false
                    if (DalreTra.getEventBus().isRegistered(this@EventServiceImpl)) {
                        DalreTra.getEventBus().unregister(this@EventServiceImpl)
                    }
                } else {
                    // Reposts itself with the same delay while any listener is still set, keeping
                    // exactly one pending pass.
                    Handler().postDelayed(this, delayMillis)
                }
            }
        }
    }

    /**
     * Company, Instrument and User are keyed by lid converted to a string; the other types use id
     * as is. Any other table type gives null, so callers drop it.
     */
    private fun toManagedObjectId(table: ObjectTable): ManagedObjectId? {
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

    override fun removeListener(listener: EventListener) {
        synchronized(listeners) {
            // Matches on the referent, because the references themselves compare by identity. A
            // listener that was never added or already collected removes nothing.
            listeners.find { it.get() == listener }?.let { reference ->
                listeners.remove(reference)
            }
            // The cleanup runnable may still be posted; when it runs it finds the set empty and
            // clears cleanupScheduled.
            if (listeners.isEmpty() && DalreTra.getEventBus().isRegistered(this)) {
                DalreTra.getEventBus().unregister(this)
            }
        }
    }

    override fun addListener(listener: EventListener) {
        synchronized(listeners) {
            // Bus registration and cleanup scheduling happen only when moving from an empty set to
            // a non-empty one.
            if (listeners.isEmpty()) {
                if (!DalreTra.getEventBus().isRegistered(this)) {
                    DalreTra.getEventBus().register(this)
                }
                // Handler() needs the current thread's Looper, so on threads without one no
                // cleanup is scheduled. The flag stops a second runnable chain from starting.
                if (Looper.myLooper() != null && !cleanupScheduled) {
                    Handler().postDelayed(checkListenersRunnable, delayMillis)
                    cleanupScheduled = true
                }
            }
            // Skips a listener whose referent is already present, so each listener is notified
            // once per event.
            if (listeners.firstOrNull { it.get() == listener } == null) {
                listeners.add(WeakReference(listener))
            }
        }
    }

    override fun postEvent(event: BusEvent) = DalreTra.getEventBus().post(event)

    fun onEventMainThread(event: ZenPlugin.ScrapeEvent) {
        // Out-of-range codes give a null status instead of throwing. For example, with four Status
        // values, a code of 4 or -1 yields null.
        val status = if (event.status >= 0 && event.status < Connection.Status.values().size) Connection.Status.values()[event.status] else null
        val date = DateConverter.instance.toDate(event.date)
        val type = when (event.type) {
            ZenPlugin.ScrapeEvent.Type.QUEUED -> ScrapeEvent.Type.QUEUED
            ZenPlugin.ScrapeEvent.Type.STARTED -> ScrapeEvent.Type.STARTED
            ZenPlugin.ScrapeEvent.Type.FINISHED -> ScrapeEvent.Type.FINISHED
        }
        synchronized(listeners) {
            val modelScrapeEvent = ScrapeEvent(type, event.connectionId, status, date)
            // Each listener gets its own coroutine in uiContext; a reference cleared in the
            // meantime delivers nothing.
            listeners.forEach { reference ->
                GlobalScope.launch(uiContext) { reference.get()?.onEvent(modelScrapeEvent) }
            }
        }
    }

    fun onEvent(event: ObjectTable.SaveEvent) {
        // Each map holds lists of table objects that are flattened into one list. A null map gives
        // an empty list, and unmapped types are dropped.
        val inserted = event.inserted?.values?.flatten()?.mapNotNull { toManagedObjectId(it) } ?: emptyList()
        val updated = event.updated?.values?.flatten()?.mapNotNull { toManagedObjectId(it) } ?: emptyList()
        val deleted = event.deleted?.values?.flatten()?.mapNotNull { toManagedObjectId(it) } ?: emptyList()
        val modelChanges = ModelChanges(inserted, updated, deleted)

        synchronized(listeners) {
            listeners.forEach { reference -> GlobalScope.launch(uiContext) { reference.get()?.onEvent(modelChanges) } }
        }
    }

    fun onEvent(event: DalreTra.AppEvent) {
        synchronized(listeners) {
            listeners.forEach { reference ->
                GlobalScope.launch(uiContext) {
                    reference.get()?.onAppEvent()
                }
            }
        }
    }

    fun onEvent(event: EditTransactionFragment.ObjectEditEvent) {
        val id = toManagedObjectId(event.`object`)
        // Action codes 1, 2 and 3 map to inserted, updated and deleted. Any other code gives null,
        // and the event is then dropped along with any whose id is null.
        val state = when (event.action) {
            1 -> EditEvent.State.INSERTED
            2 -> EditEvent.State.UPDATED
            3 -> EditEvent.State.DELETED
            else -> null
        }
        if (id != null && state != null) {
            val editEvent = EditEvent(id, state)
            synchronized(listeners) {
                listeners.forEach { reference -> GlobalScope.launch(uiContext) { reference.get()?.onEvent(editEvent) } }
            }
        }
    }

    fun onEvent(event: PluginConnection.RemoveEvent) {
        // A connection removal is reported as a change set whose only entry is one deleted
        // CONNECTION id.
        val modelChanges = ModelChanges(emptyList(), emptyList(), listOf(ManagedObjectId(Model.CONNECTION, event.id)))

        synchronized(listeners) {
            listeners.forEach { reference -> GlobalScope.launch(uiContext) { reference.get()?.onEvent(modelChanges) } }
        }
    }

    /**
     * Generic bus events reach listeners unchanged.
     */
    fun onEvent(event: BusEvent) {
        synchronized(listeners) {
            listeners.forEach { reference -> GlobalScope.launch(uiContext) { reference.get()?.onEvent(event) } }
        }
    }

    companion object {
        /**
         * 10 × 60 × 1000 = 600000 ms, ten minutes between cleanup passes.
         */
        private const val delayMillis = 10 * 60 * 1000L
    }
}
