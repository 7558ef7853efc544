/*
 * Timer and scheduling hooks (timeouts, intervals, immediates, next tick and exit) that script
 * code calls with JSValue arguments.
 */
package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.JSValue;

public interface JSEventLoopInterface {
    JSValue setTimeout(JSValue callback, JSValue delay);
    void clearTimeout(JSValue id);
    void setImmediate(JSValue callback);
    JSValue setInterval(JSValue callback, JSValue delay);
    void clearInterval(JSValue id);
    void nextTick(JSValue function);
    void exit(JSValue status);
}
