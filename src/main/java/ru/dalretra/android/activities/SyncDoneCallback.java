/*
 * Finishes a sync run after its scrape: clears the activity's syncing flag, refreshes its sync
 * state, then runs the caller's done callback if one was given.
 */
package ru.dalretra.android.activities;

import ru.dalretra.android.support.QueuedCallback;

class SyncDoneCallback extends QueuedCallback {
    final SyncCallback syncCallback;

    SyncDoneCallback(SyncCallback callback) {
        syncCallback = callback;
    }

    @Override
    public void onResult(Object... results) {
        syncCallback.activity.syncing = false;
        syncCallback.activity.refreshSyncState();
        if (syncCallback.doneCallback != null) {
            syncCallback.doneCallback.run();
        }
    }
}
