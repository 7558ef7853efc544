/*
 * Wraps a QueuedCallback so script code can invoke it; callback forwards result and error
 * unchanged.
 */
package ru.dalretra.android.zenplugin;

import androidx.annotation.Keep;

import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.support.QueuedCallback;

class ZPAPIClosure2 {
    final QueuedCallback callback;
    final ZPAPI owner;

    ZPAPIClosure2(ZPAPI owner_, QueuedCallback callback_) {
        owner = owner_;
        callback = callback_;
    }

    @Keep
    public
    void callback(JSValue result, JSValue error) {
        callback.onResult(result, error);
    }
}
