/*
 * Forwards incoming SMS broadcasts to SMSService while keeping the device awake. register installs
 * one shared receiver at the highest priority. onReceive hands over intents that carry PDUs as a
 * wakeful service start, but only when SMS import is enabled.
 */
package ru.dalretra.android.sms;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class SMSReceiver extends WakefulBroadcastReceiver {

    private static SMSReceiver instance;

    /**
     * Calls after the first do nothing, so only the context passed in first registers the
     * receiver.
     */
    public static synchronized void register(Context context) {
        if (instance == null) {
            instance = new SMSReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(Integer.MAX_VALUE);
            context.registerReceiver(instance, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents carrying PDUs are forwarded to the service
        if (intent.hasExtra("pdus")) {
            boolean enabled = SMSService.isSmsEnabled();
            if (enabled) {
                intent.setClass(context, SMSService.class);
                // Holds a wake lock until SMSService.finishRequest calls completeWakefulIntent for
                // this intent.
                WakefulBroadcastReceiver.startWakefulService(context, intent);
            }
        }
    }
}
