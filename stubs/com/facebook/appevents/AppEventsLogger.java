package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's app-events logger (an analytics service, not rebuilt here): the app sets no
 * Facebook application id, without which the served SDK does not initialize and refuses to make a logger.
 * Events are taken and nothing is sent anywhere.
 */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
