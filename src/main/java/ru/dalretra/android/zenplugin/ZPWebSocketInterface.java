package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.g_2;

/**
 * WebSocket surface exposed to plugin JavaScript; close takes a boxed code so it may be null.
 */
public interface ZPWebSocketInterface {
    String _getProtocol();
    int _getReadyState();
    g_2 _getBufferedAmount();
    void _setOnMessageListener(g_2 listener);
    void _setOnErrorListener(g_2 listener);
    void _setOnCloseListener(g_2 listener);
    void _setOnOpenListener(g_2 listener);
    void send(g_2 data);
    void close(Integer code, String reason);
}
