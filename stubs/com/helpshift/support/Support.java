// Stand-in for the Helpshift SDK's support screens (see com.helpshift.Core): no chat service or FAQ store
// runs here, so the FAQs, a single FAQ and a conversation all open the same plain, empty support screen.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;

import com.helpshift.support.activities.ParentActivity;

import java.util.Map;

public class Support {
    public static void showConversation(Activity activity, Map<String, Object> config) {
        open(activity);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        open(activity);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        open(activity);
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        open(activity);
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        open(activity);
    }

    public static void showSingleFAQ(Activity activity, String publishId, ApiConfig config) {
        open(activity);
    }

    private static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ParentActivity.class));
    }
}
