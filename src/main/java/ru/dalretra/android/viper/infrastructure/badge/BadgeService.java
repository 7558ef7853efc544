/*
 * Recomputes the reminder badge count in the background. enqueue submits work under one fixed job
 * id, and onHandleWork runs it off the main thread.
 */
package ru.dalretra.android.viper.infrastructure.badge;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import ru.dalretra.android.tableobjects.ReminderMarker;

public class BadgeService extends JobIntentService {

    public static void enqueue(Context context) {
        JobIntentService.enqueueWork(context, BadgeService.class, 368400, new Intent(context, BadgeService.class));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ReminderMarker.updateBadgeCount();
    }
}
