/*
 * Forwards a named event with optional parameters to Firebase Analytics through the application
 * context, catching any exception so a logging failure is not thrown to the caller.
 */
package ru.dalretra.android.analytic;

import android.os.Bundle;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.dalretra.android.DalreTra;

public class Analytics {

    /**
     * переправить событие в Firebase.
     */

    public static void logEvent(String name, @Nullable Bundle params) {
        try {
            FirebaseAnalytics.getInstance(DalreTra.getAppContext()).logEvent(name, params);
        } catch (Exception ignored) {
        }
    }
}
