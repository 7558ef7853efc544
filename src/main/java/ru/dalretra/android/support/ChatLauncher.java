/*
 * Opens Helpshift support screens from an activity. openWithPrefill builds the conversation
 * configuration with optional prefilled text and custom metadata read from SignatureVerifier and
 * SessionCache; open does the same without text, and the other two methods show the FAQ list or a
 * single FAQ with an empty configuration.
 */
package ru.dalretra.android.support;

import android.app.Activity;
import android.text.format.DateFormat;

import java.util.HashMap;
import java.util.Map;

import app.signature.SignatureVerifier;

public abstract class ChatLauncher {
    public static void open(Activity activity) {
        openWithPrefill(activity, null);
    }

    public static void openWithPrefill(Activity activity, String prefillText) {
        Map<String, Object> configuration = new HashMap<>();
        if (prefillText != null) {
            configuration.put("conversationPrefillText", prefillText);
        }
        Map<String, String> customMetadata = new HashMap<>();
        customMetadata.put("is_signature_valid", String.valueOf(SignatureVerifier.isTrustedApp(activity)));
        // paidTill is multiplied by 1000 as seconds before formatting; with no user or no date the
        // value is the string "null".
        customMetadata.put("paid_till", SessionCache.getCurrentUser() != null && SessionCache.getCurrentUser().paidTill != null ? DateFormat.format("dd.MM.yyyy", SessionCache.getCurrentUser().paidTill * 1000).toString(): "null");

        configuration.put("customMetadata", customMetadata);
        com.helpshift.support.Support.showConversation(activity, configuration);
    }

    public static void openSupport(Activity activity) {
        Map<String, Object> configuration = new HashMap<>();
        com.helpshift.support.Support.showFAQs(activity, configuration);
    }

    public static void openWithText(Activity activity, String message) {
        Map<String, Object> configuration = new HashMap<>();
        com.helpshift.support.Support.showSingleFAQ(activity, message, configuration);
    }
}
