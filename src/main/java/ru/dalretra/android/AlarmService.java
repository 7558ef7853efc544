package ru.dalretra.android;

import android.app.IntentService;
import android.content.Intent;

import ru.dalretra.android.tableobjects.ReminderMarker;

/**
 * Simple class which provides an action when an alarm has received
 */
public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ReminderMarker.updateBadgeCount();
        // A restarted service may receive a null intent, which holds no wake lock to release.
        if(intent != null)
            AlarmReceiver.completeWakefulIntent(intent);
    }
}
