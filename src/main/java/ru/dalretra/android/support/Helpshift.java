/*
 * Thin wrappers that open the Helpshift support screens (the FAQ list, a single FAQ and a
 * conversation) from an activity, all with the same config setting. showConversation also sets
 * prefill text when one is given.
 */
package ru.dalretra.android.support;

import android.app.Activity;

import com.helpshift.support.ApiConfig;
import com.helpshift.support.Support;

public class Helpshift {
    private static ApiConfig.Builder getConfigBuilder() {
        return new ApiConfig.Builder()
                .setShowConversationResolutionQuestion(false);//no resolution question after the conversation screen closes
    }

    public static void showFAQs(Activity activity) {
        Support.showFAQs(activity, getConfigBuilder().build());
    }

    /**
     * publishId selects which FAQ Helpshift shows.
     */
    public static void showSingleFAQ(Activity activity, String publishId) {
        Support.showSingleFAQ(activity, publishId, getConfigBuilder().build());
    }

    public static void showConversation(Activity activity) {
        // No prefill text is set.
        showConversation(activity, null);
    }

    public static void showConversation(Activity activity, String prefill) {
        // Builds its own builder with the same setting as getConfigBuilder, so a change to one
        // needs the same change in the other.
        ApiConfig.Builder builder = new ApiConfig.Builder()
                .setShowConversationResolutionQuestion(false); //no resolution question after the conversation screen closes
        if (prefill != null)
            builder.setConversationPrefillText(prefill);
        Support.showConversation(activity, builder.build());

    }
}
