/*
 * Suspend block that hands one EditEvent to a weakly held listener; once that listener is garbage
 * collected, invoking it does nothing.
 */
package ru.dalretra.android.support

import app.changes.EventListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.eventbus.EditEvent

internal class EventBusImplOnEventClosure4x1x1(
    private val listener: WeakReference<EventListener>,
    private val editEvent: EditEvent
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.get()?.onEvent(editEvent)
    }
}
