package ru.dalretra.android.activities;

/**
 * Applies the sync state that MainActivity kept from before the user was verified: the sync
 * indicator is refreshed from it.
 */
class DelayedSyncStateTask implements Runnable {
    private final MainActivity activity;
    private final MainActivity.SyncState state;

    DelayedSyncStateTask(MainActivity activity, MainActivity.SyncState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        activity.refreshSyncState();
    }
}
