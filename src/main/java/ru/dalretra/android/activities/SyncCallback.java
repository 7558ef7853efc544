/*
 * Bridges the API sync to the plugin scrape: any report, whatever its status, starts a scrape of
 * eligible plugins through the activity, and a non-null message is shown as a toast.
 */
package ru.dalretra.android.activities;

import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.support.ZenUtils;

class SyncCallback extends DalreTraAPI.SyncListener {
    final MainActivity activity;
    final Runnable doneCallback;

    SyncCallback(MainActivity activity, Runnable doneCallback) {
        this.activity = activity;
        this.doneCallback = doneCallback;
    }

    @Override
    public void report(String message, DalreTraAPI.SyncStatus status) {
        activity.startSync(new SyncDoneCallback(this));
        if (message != null) {
            ZenUtils.showToast(message);
        }
    }
}
