/*
 * Suspend block that gives a ScrapeEvent to a weakly referenced listener; the scope argument is
 * unused, and nothing happens once the listener is collected.
 */
package ru.dalretra.android.support

import app.changes.EventListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent

internal class EventBusImplOnEventMainThreadClosure1x1x1(
    private val listener: WeakReference<EventListener>,
    private val scrapeEvent: ScrapeEvent
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.get()?.onEvent(scrapeEvent)
    }
}
