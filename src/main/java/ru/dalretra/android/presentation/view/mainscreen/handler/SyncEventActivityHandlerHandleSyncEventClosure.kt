/*
 * Passes a block to repeatOnLifecycle with the RESUMED state on the handler's activity; the block
 * turns the sync event into a status code and hands it to the handler's report method.
 */
package ru.dalretra.android.presentation.view.mainscreen.handler

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.domain.api.DalreTraAPI
import ru.dalretra.mobile.repeatOnLifecycle

internal class SyncEventActivityHandlerHandleSyncEventClosure(
    private val handler: SyncEventActivityHandler,
    private val event: DalreTraAPI.SyncEvent
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        handler.activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // 0 - the server sync succeeded, 1 - it failed
            handler.reportSyncNotification(
                if (event == DalreTraAPI.SyncEvent.OK) {
                    0
                } else {
                    // Every event other than SyncEvent.OK is reported as a failure.
                    1
                }
            )
        }
    }
}
