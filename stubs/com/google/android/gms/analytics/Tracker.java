package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics' tracker: it keeps the screen name and drops the hits. */
public class Tracker {
    private String screenName;

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
