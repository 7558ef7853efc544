/*
 * Web socket handle for scripts: protocol, ready state and buffered amount getters, one listener
 * setter per open, message, error and close event, plus send and close.
 */
package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.JSValue;

public interface ZPWebSocketInterface {
    String _getProtocol();
    int _getReadyState();
    JSValue _getBufferedAmount();
    void _setOnMessageListener(JSValue listener);
    void _setOnErrorListener(JSValue listener);
    void _setOnCloseListener(JSValue listener);
    void _setOnOpenListener(JSValue listener);
    void send(JSValue data);
    void close(Integer code, String reason);
}
