/*
 * Sends a new UpdateEvent to the weakly held listener if it still exists.
 */
package ru.dalretra.android.support

import java.lang.ref.WeakReference
import app.changes.EventListener
import ru.dalretra.mobile.domain.eventbus.UpdateEvent

internal suspend fun WeakReference<EventListener>.notifyListener() {
	get()?.onEvent(UpdateEvent())
}
