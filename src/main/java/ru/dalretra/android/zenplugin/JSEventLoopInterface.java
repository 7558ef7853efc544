package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.g_2;

/**
 * Timer and task scheduling calls exposed to plugin JavaScript, with arguments and results passed
 * as raw JS values.
 */
public interface JSEventLoopInterface {
    g_2 setTimeout(g_2 callback, g_2 delay);
    void clearTimeout(g_2 id);
    void setImmediate(g_2 callback);
    g_2 setInterval(g_2 callback, g_2 delay);
    void clearInterval(g_2 id);
    void nextTick(g_2 function);
    void exit(g_2 status);
}
