/*
 * Callback contract through which a plugin script hands accounts (with a per-account skip check),
 * transactions and deferred data to the app.
 */
package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

public interface ZenPluginDataHandler {

    void addTransaction(JSObject transactionValue) throws Exception;

    void addDeferredData();

    boolean isAccountSkipped(JSValue accountObject);

    void addAccount(JSValue accountObject) throws Exception;
}
