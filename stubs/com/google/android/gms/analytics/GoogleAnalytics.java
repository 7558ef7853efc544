package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (Play services), which no registry here serves: trackers are made
 * and take hits, and nothing is sent anywhere.
 */
public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
