/*
 * Turns a sync event into a possible snackbar on the main activity by handing each step to a
 * closure class run inside coroutineScope, so each call returns only after its closure and any
 * child coroutines finish.
 */
package ru.dalretra.android.presentation.view.mainscreen.handler

import kotlinx.coroutines.coroutineScope
import ru.dalretra.android.domain.api.DalreTraAPI
import ru.dalretra.android.presentation.view.mainscreen.MainActivity
import unnamed.CoroutineContextHolder

/**
 * A part of [MainActivity], observing and handling of SyncEvents
 */
class SyncEventActivityHandler(
    internal val activity: MainActivity,
    internal val coroutineContextHolder: CoroutineContextHolder
) {

    suspend fun handleSyncEvent(event: DalreTraAPI.SyncEvent) {
        coroutineScope(SyncEventActivityHandlerHandleSyncEventClosure(this, event))
    }

    internal suspend fun reportSyncNotification(serverSyncStatus: Int) {
        coroutineScope(SyncEventActivityHandlerReportSyncNotificationClosure2(serverSyncStatus, this))
    }
}
