/*
 * Operations offered to plugin scripts through JSValue arguments. They cover reporting accounts
 * and transactions, alerts, tracing and event logging, saving and restoring data and cookies, and
 * HTTP requests with accessors for the last status, error, URL and headers. Other calls handle web
 * sockets, file reads, stats and directory listing, web views, client certificates and trusted
 * certificates, and prompts for codes, pictures and documents. Asynchronous calls take a JSValue
 * callback, and the file calls declare IOException.
 */
package ru.dalretra.android.zenplugin;

import org.liquidplayer.javascript.JSValue;

import java.io.IOException;
import java.net.URISyntaxException;

public interface ZPAPIInterface {
    void addAccount(JSValue account);
    String _getPreferences();
    void addTransaction(JSValue transaction);
    void alert(String text);
    void trace(String msg, JSValue object);
    void logEvent(String name, JSValue object);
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
    String _statFile(String path, JSValue fields) throws IOException;
    JSValue readFile(String path, JSValue callback) throws IOException;
    void _takePicture(String message, JSValue callback);
    String _readDir(String path, JSValue options) throws IOException;
    void setExceptions(Boolean
                               value);
    void setDefaultCharset(String charset);
    JSValue _makeWebSocket(String url, JSValue options, JSValue callback);
    JSValue _request(String method, String url, JSValue options, JSValue body, JSValue callback);
    /**
     * Declares URISyntaxException, so a url that cannot be parsed as a URI ends the call with that
     * exception.
     */
    void setCookie(String url, String name, String value, JSValue options) throws URISyntaxException;
    String getCookie(String url, JSValue options);
    void _openWebView(String url, JSValue options, JSValue callback, JSValue errorCallback);
    void setResult(JSValue result);
    String retrieveCode(String message, JSValue options, JSValue callback);
    boolean isAccountSkipped(JSValue options);
    void setClientPfx(JSValue options, String password);
    void trustCertificates(JSValue certificates);
    void _pickDocuments(JSValue options, JSValue callback);
}
