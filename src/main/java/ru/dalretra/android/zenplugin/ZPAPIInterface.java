package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.g_2;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Host functions a plugin script calls; underscore-prefixed members return strings that the script
 * side decodes further.
 */
public interface ZPAPIInterface {
    void addAccount(g_2 account);
    String _getPreferences();
    void addTransaction(g_2 transaction);
    void alert(String text);
    void trace(String msg, g_2 object);
    void logEvent(String name, g_2 object);
    String _getLastResponseHeaders();
    String _getLastResponseParameters();
    String _getCookies();
    void saveData(Boolean persist);
    void restoreData();
    void saveCookies();
    void restoreCookies();
    Integer getLastStatusCode();
    String getLastError();
    String getLastStatusString();
    String getLastUrl();
    String getLastResponseHeader(String key);
    /**
     * Throws IOException when the path cannot be read.
     */
    String _statFile(String path, g_2 fields) throws IOException;
    g_2 readFile(String path, g_2 callback) throws IOException;
    void _takePicture(String message, g_2 callback);
    String _readDir(String path, g_2 options) throws IOException;
    void setExceptions(Boolean
                               value);
    void setDefaultCharset(String charset);
    g_2 _makeWebSocket(String url, g_2 options, g_2 callback);
    g_2 _request(String method, String url, g_2 options, g_2 body, g_2 callback);
    /**
     * Throws URISyntaxException when the url cannot be parsed.
     */
    void setCookie(String url, String name, String value, g_2 options) throws URISyntaxException;
    String getCookie(String url, g_2 options);
    void _openWebView(String url, g_2 options, g_2 callback, g_2 errorCallback);
    void setResult(g_2 result);
    String retrieveCode(String message, g_2 options, g_2 callback);
    boolean isAccountSkipped(g_2 options);
    void setClientPfx(g_2 options, String password);
    void trustCertificates(g_2 certificates);
    void _pickDocuments(g_2 options, g_2 callback);
}
