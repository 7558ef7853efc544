package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

/**
 * Receives script-side scrape events, callbacks and readiness, and answers whether an account is
 * skipped.
 */
public interface ScrapeListener {
    boolean isAccountSkipped(JSValue scope);
    void onEvent(JSObject event) throws Exception;
    void onReady();
    void onCallback(JSObject event) throws Exception;
}
