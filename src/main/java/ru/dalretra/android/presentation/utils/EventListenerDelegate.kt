/*
 * Shows a one-time snackbar about a finished transaction edit when the watched activity resumes.
 * It registers itself on the activity's lifecycle as soon as it is built. On each resume, if
 * TRANSACTION_EDIT has been added, it takes the sticky EditResult from the app event bus, removes
 * it, and picks the message from the result's requestCode.
 */
package ru.dalretra.android.presentation.utils

import activity.host.BaseActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.EditTransactionFragment

class EventListenerDelegate(
    activity: BaseActivity
) : LifecycleObserver {

    /**
     * A weak reference, so the observer (which the lifecycle keeps) does not hold the activity; if
     * the activity has been collected, the resume handler just returns.
     */
    private val activityRef: WeakReference<BaseActivity> = WeakReference(activity)
    /**
     * A set, so adding the same type twice has no extra effect and a single remove clears it.
     */
    private val eventTypes = HashSet<EventType>()

    init {
        activity.lifecycle.addObserver(this)
    }

    fun addEventType(eventType: EventType) {
        eventTypes.add(eventType)
    }

    fun removeEventType(eventType: EventType) {
        eventTypes.remove(eventType)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun showSaveEventSnackbarIfNeeded() {
        if (!eventTypes.contains(EventType.TRANSACTION_EDIT)) {
            return
        }
        val activity = activityRef.get() ?: return
        // A sticky event stays on the bus until it is removed, so a result posted while the
        // activity was paused can still be read here.
        val editResult = DalreTra.getEventBus()
            .getStickyEvent(EditTransactionFragment.EditResult::class.java)
        if (editResult != null) {
            // Removing the event means each result is shown at most once; a later resume finds
            // null and does nothing.
            DalreTra.getEventBus().removeStickyEvent(EditTransactionFragment.EditResult::class.java)
        }
        editResult?.let { result ->
            when (result.requestCode) {
                // Code 0 shows nothing, but the event has already been consumed above.
                0 -> Unit
                1 -> {
                    activity.showSnackbar(
                        0,
                        activity.getString(R.string.transaction_inserted),
                        null,
                        null
                    )
                }
                2 -> {
                    activity.showSnackbar(
                        0,
                        activity.getString(R.string.transaction_updated),
                        null,
                        null
                    )
                }
                else -> {
                    // Any code other than 0, 1 or 2 (for example 3 or -1) shows the deleted
                    // message.
                    activity.showSnackbar(
                        0,
                        activity.getString(R.string.transaction_deleted),
                        null,
                        null
                    )
                }
            }
        }
    }

    enum class EventType {
        TRANSACTION_EDIT,
    }
}
