/*
 * Forwards a given ScrapeEvent to the weakly held listener unless the reference was cleared.
 */
package ru.dalretra.android.support

import java.lang.ref.WeakReference
import app.changes.EventListener
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent

internal suspend fun WeakReference<EventListener>.notifyScrapeListener(event: ScrapeEvent) {
	get()?.onEvent(event)
}
