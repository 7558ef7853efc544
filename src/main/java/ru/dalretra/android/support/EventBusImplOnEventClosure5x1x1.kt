/*
 * Suspend block passing a ChangeSet to a weakly held listener, skipping delivery when the listener
 * has already been garbage collected.
 */
package ru.dalretra.android.support

import app.changes.ChangeSet
import app.changes.EventListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

internal class EventBusImplOnEventClosure5x1x1(
    private val listener: WeakReference<EventListener>,
    private val removeEvent: ChangeSet
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.get()?.onEvent(removeEvent)
    }
}
