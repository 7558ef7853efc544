/*
 * Decides whether the main activity should show an indefinite snackbar prompting a sync. A nonzero
 * status measures the time since the last server sync from SyncSettings. A zero status measures
 * the time since the newest plugin connection timestamp linked to an account in the database. Past
 * the threshold, a message and click listener are built together, then shown under the handler's
 * coroutine context.
 */
package ru.dalretra.android.presentation.view.mainscreen.handler

import android.view.View
import com.google.android.material.snackbar.Snackbar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import ru.dalretra.android.R
import unnamed.BoundClickListener
import unnamed.DatabaseProvider
import unnamed.SimpleClickListener
import unnamed.SyncSettings

internal class SyncEventActivityHandlerReportSyncNotificationClosure2(
    private val serverSyncStatus: Int,
    private val handler: SyncEventActivityHandler
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val now = Date().time
        var notificationMessage: String? = null
        var notificationAction: View.OnClickListener? = null
        // One day in milliseconds; gaps are divided by it with integer division, so partial days
        // are dropped.
        val day = TimeUnit.DAYS.toMillis(1)
        // 0 means the last server sync succeeded
        if (serverSyncStatus != 0) {
            // The stored value is in seconds and is converted to milliseconds to match now.
            val server = TimeUnit.SECONDS.toMillis(SyncSettings.lastServerSync().value)
            val temp = now - server
            // Example: a gap of 2.9 days gives 2 and shows the notice, while 1.9 days gives 1 and
            // shows nothing.
            if (temp / day >= 2) {
                notificationMessage = handler.activity.getString(
                    R.string.main_activity_server_sync_notification,
                    (temp / day).toString()
                )
                notificationAction = SimpleClickListener(4)
            }
        } else {
            // Null when the query returns no rows or anything throws, which suppresses the notice.
            val lastSyncTime: Date? = try {
                val cursor = DatabaseProvider.getDatabase().rawQuery(
                    "SELECT p.timestamp FROM account AS a CROSS JOIN `plugin_connection` AS p ON a.pluginConnection = p.id",
                    null
                )
                cursor.use {
                    // Keeps the largest value of column 0 over all rows, starting from -1.
                    var maxId: Long = -1
                    if (it.moveToFirst()) {
                        do {
                            if (maxId < it.getLong(0)) {
                                maxId = it.getLong(0)
                            }
                        } while (it.moveToNext())
                        Date(TimeUnit.SECONDS.toMillis(maxId))
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                null
            }
            if (lastSyncTime != null) {
                val temp = now - lastSyncTime.time
                // This threshold is three whole days, so a gap of 3.5 days gives 3 and shows the
                // notice.
                if (temp / day >= 3) {
                    notificationMessage = handler.activity.getString(
                        R.string.main_activity_bank_sync_notification,
                        (temp / day).toString()
                    )
                    notificationAction = BoundClickListener(handler, 18)
                }
            }
        }
        // Message and action are always assigned together, so the action is non-null whenever this
        // block runs.
        notificationMessage?.let {
            withContext(handler.coroutineContextHolder) {
                handler.activity.showSnackbar(
                    Snackbar.LENGTH_INDEFINITE,
                    it,
                    handler.activity.getString(R.string.main_activity_sync_now),
                    notificationAction
                )
            }
        }
    }
}
