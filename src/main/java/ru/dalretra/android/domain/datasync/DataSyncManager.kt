/*
 * Syncs data when the app's set of started activities goes from empty to non-empty and back. A
 * weak map of started activities holds that set. The first start with a current user syncs on
 * backgroundContext and reports on uiContext. The last stop flushes analytics and, if the session
 * cache is loaded, syncs again. Each result is posted as a DataSyncedEvent with its reason and any
 * Left error text.
 */
package ru.dalretra.android.domain.datasync

import android.app.Activity
import app.changes.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.dalretra.android.R
import ru.dalretra.android.domain.Analytics
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.eventbus.DataSyncedEvent
import ru.dalretra.mobile.util.Either
import sync.DataSyncService
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext

class DataSyncManager(
    private val dataSyncService: DataSyncService,
    private val backgroundContext: CoroutineContext,
    private val uiContext: CoroutineContext,
    private val analytics: Analytics,
    private val eventBus: EventBus
) {
    private val activities = WeakHashMap<Activity, String>()

    fun onActivityStarted(activity: Activity) {
        // Checked before adding, so only a start into an empty map syncs: A starting syncs, B
        // starting while A is held does not.
        if (activities.isEmpty() && SessionCache.getCurrentUser() != null) {
            CoroutineScope(uiContext).launch {
                val result = withContext(backgroundContext) {
                    dataSyncService.sync()
                }
                // A Left carries the error text; a Right gives a null message.
                val errorMessage = (result as? Either.Left<String>)?.value
                eventBus.post(
                    DataSyncedEvent(
                        DataSyncedEvent.SyncReason.APP_ENTERED_FOREGROUND,
                        errorMessage
                    )
                )
                if (result is Either.Left) {
                    val error = result.value
                    // The network error text is matched against the string resource, so only other
                    // errors show a toast.
                    if (error != activity.getString(R.string.error_network)) {
                        ZenUtils.showToast(error)
                    }
                }
            }
        }
        activities[activity] = activity.localClassName
    }

    fun onActivityStopped(activity: Activity) {
        activities.remove(activity)
        // Analytics flush on every move to empty, with or without a session; the background sync
        // also needs a loaded cache and shows no toast.
        if (activities.isEmpty()) {
            analytics.flush()
        }
        if (activities.isEmpty() && SessionCache.isLoaded()) {
            CoroutineScope(uiContext).launch {
                val result = withContext(backgroundContext) {
                    dataSyncService.sync()
                }
                eventBus.post(
                    DataSyncedEvent(
                        DataSyncedEvent.SyncReason.APP_ENTERED_BACKGROUND ,
                        (result as? Either.Left<String>)?.value
                    )
                )
            }
        }
    }

}
