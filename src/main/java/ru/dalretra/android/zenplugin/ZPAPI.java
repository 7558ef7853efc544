/*
 * Exposes native services to plugin scripts running in a LiquidCore JSContext: HTTP and cookies
 * through PluginHttpClient, key-value persistence through PluginStore, local files, UI actions
 * through PluginBridge, analytics, and delivery of accounts and transactions to a ScrapeListener.
 * Calls from JS run on the script thread, while asynchronous results from the bridge or the
 * network are posted back to the JsEventLoop, each tied to a token from allocateId that is
 * released with cancelById once delivered. Script-level failures go through failScript or
 * handleException and are either thrown into JS or only recorded in lastError, depending on
 * exceptionsEnabled. Run-ending failures go through reportError, which records errorMessage, fatal
 * and allowRetry and then calls teardown. The user, logger and other collaborators are assigned
 * before initialize, which installs the global, and the run ends when setResult succeeds or an
 * error is reported.
 */
package ru.dalretra.android.zenplugin;

import plugins.AnalyticsTracker;

import android.os.Build;

import app.support.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import kotlin.Unit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.liquidplayer.javascript.JSArray;
import org.liquidplayer.javascript.JSBaseArray;
import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSException;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSUint8Array;
import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.domain.Analytics;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ZenCallback;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.mobile.domain.plugin.PluginLogBuffer;
import ru.dalretra.mobile.domain.plugin.PluginUser;

import okhttp3.internal.Util;

/**
 * Native object exposed to plugin scripts as the global DalreTra; methods of ZPAPIInterface are
 * callable from JS. It records the outcome of a plugin run (errorMessage, fatal, allowRetry,
 * resultSet) and owns the release of every JSValue handed to it by a bridge call.
 */
public class ZPAPI extends JSObject implements ZPAPIInterface {
    private final StringBuilder buffer;
    /**
     * UI bridge used for alerts, code entry, web views, pictures and document picking; when null,
     * those calls fail or hand the callback an error instead of reaching any UI.
     */
    PluginBridge ui;
    /**
     * Receives reported exceptions and trace lines; reportError and trace dereference it without a
     * null check, so it must be set before a script can fail or trace.
     */
    PluginLogBuffer logger;
    PluginUser user;
    /**
     * Passed unchanged to the UI bridge with alerts and code requests.
     */
    Long requestId;
    /**
     * HTTP client holding cookies, client certificates and the last response; most network methods
     * return null or do nothing when it is null.
     */
    PluginHttpClient network = new PluginHttpClient();
    AnalyticsTracker analytics = Analytics.getInstance();
    /**
     * Backing store for the "data.json" and "cookies.json" keys that saveData writes and
     * restoreData and restoreCookies read.
     */
    PluginStore storage;
    /**
     * Receives accounts through onEvent and transactions through onCallback, and gets onReady
     * after a successful result; when null, accounts and transactions are dropped and every
     * account counts as skipped.
     */
    ScrapeListener accountFilter;
    /**
     * The outcome fields below stay null until reportError or setResult sets them; the public
     * getters read null as false.
     */
    private String errorMessage;
    private Boolean fatal;
    private Boolean allowRetry;
    private Boolean resultSet;
    /**
     * Set by setResult when there is no event loop, so that reportThrowable recognises the stop
     * exception it throws and closes it once instead of reporting it as a failure.
     */
    private boolean stopRequested;
    private final JsEventLoop host;
    /**
     * Set by saveCookies and cleared by saveData, which writes the cookie jar only while this is
     * true.
     */
    private boolean cookiesDirty;
    private final JSContext jsContext;
    /**
     * Message of the latest script-level failure, returned by getLastError; cleared when _request
     * starts and when setResult records success.
     */
    private String lastError = null;
    /**
     * Exception most recently thrown into JS by this class, so that rethrowJsException can rethrow
     * it in place of whatever the context reports.
     */
    private JSException pendingException = null;
    /**
     * Chooses between throwing failures into JS and only recording them in lastError; changed by
     * setExceptions and switched off for a moment while _request handles an error.
     */
    private boolean exceptionsEnabled = true;

    ZPAPI(JSContext jsContext, JsEventLoop host) {
        // Passing the interface class makes the LiquidCore JSObject expose only the methods of
        // ZPAPIInterface as callable JS properties.
        super(jsContext, ZPAPIInterface.class);
        this.buffer = new StringBuilder();
        this.jsContext = jsContext;
        this.host = host;
    }

    JSContext getJsContext() {
        return jsContext;
    }

    /**
     * Null, a JS null or undefined all yield null, meaning no client certificate; any other value
     * that is not a Uint8Array throws, and callers turn that into a script failure.
     */
    private byte[] toPfxBytes(JSValue pfxValue) {
        if (pfxValue == null || pfxValue.isNull() || pfxValue.isUndefined()) {
            return null;
        }
        if (pfxValue instanceof JSUint8Array) {
            return ((JSUint8Array) pfxValue).getBytes();
        }
        throw new IllegalArgumentException("[NCC] pfx must be Uint8Array");
    }

    /**
     * Builds the error through JS so plugins get DalreTra.Error when the runtime defines it,
     * falling back to plain Error. Backslashes are escaped first so the later escapes are not
     * doubled.
     */
    private JSObject createError(String message, boolean fatal) {
        // escape the message so it stays inside the single-quoted JS string literal
        String escaped = (message == null ? "" : message).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        // For the message can't and fatal true, the evaluated script is new (...)('can\'t', false,
        // true); the result is then converted to an object for throwing or passing to a callback.
        return evalScript(String.format("new (DalreTra && DalreTra.Error ? DalreTra.Error : Error)('%s', false, %s)", escaped, fatal ? "true" : "false")).toObject();
    }

    /**
     * A missing followLink option counts as true, so by default the path is canonicalised,
     * resolving symbolic links, and a failure to canonicalise yields null; with followLink false a
     * symbolic link yields null and any other path is returned unresolved.
     */
    private File resolveFile(String path, JSValue opts) throws IOException {
        File f = new File(path);
        Boolean followLink = (Boolean) JsValues.getConvertedObjectValue(Boolean.class, opts, "followLink");
        if (followLink == null || followLink.booleanValue()) {
            try {
                return f.getCanonicalFile();
            } catch (Throwable t) {
                return null;
            }
        }
        if (FileUtils.isSymbolicLink(f)) {
            return null;
        }
        return f;
    }

    /**
     * Turns the last response's headers into pairs of name and value, joining several values of
     * one header with a comma and a space: Set-Cookie with a=1 and b=2 becomes the pair Set-Cookie
     * and "a=1, b=2". With no client or no headers, an empty array is returned.
     */
    private JSONArray buildResponseHeaders() {
        JSONArray headers = new JSONArray();
        Map<String, List<String>> map = this.network != null ? this.network.getResponseHeaders() : null;
        if (map != null) {
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                JSONArray h = new JSONArray();
                String joined = "";
                for (String item : entry.getValue()) {
                    if (joined.length() > 0) {
                        joined = joined + ", ";
                    }
                    joined = joined + item;
                }
                h.put(entry.getKey());
                h.put(joined);
                headers.put(h);
            }
        }
        return headers;
    }

    /**
     * A message longer than three characters may carry a flag prefix that overrides the passed
     * flags: the first character F or _ sets fatal on or off, the second R or _ sets allowRetry on
     * or off, and a space follows. For "FR Timeout" fatal and allowRetry become true and the
     * message becomes "Timeout"; "_R x" gives fatal false and retry true; "F_ " itself is too
     * short and is kept as is.
     */
    private void reportError(String message, boolean fatal, boolean allowRetry, String stack, String arguments) {
        if (message == null) {
            message = "Uncaught exception";
        } else {
            if (message.length() > 3) {
                char p0 = message.charAt(0);
                char p1 = message.charAt(1);
                char p2 = message.charAt(2);
                if ((p0 == '_' || p0 == 'F') && ((p1 == '_' || p1 == 'R') && p2 == ' ')) {
                    allowRetry = p1 == 'R';
                    fatal = p0 == 'F';
                    message = message.substring(3);
                }
            }
        }
        // The logger gets the cleaned message and final flags before the outcome fields are
        // overwritten, so a later report replaces an earlier one.
        this.logger.logException(message, fatal, allowRetry, stack, arguments);
        this.allowRetry = allowRetry;
        this.fatal = fatal;
        this.errorMessage = message;
        // Every reported error ends the run: the DalreTra global is removed and the event loop is
        // told to exit.
        teardown();
    }

    /**
     * Reads allowRetry, fatal, stack, arguments and message from the JS error object; missing
     * flags count as false and a missing message falls back to the object's string form. The error
     * object is closed after reporting.
     */
    private void reportJsError(JSObject jsError) {
        if (jsError == null) {
            return;
        }
        Boolean allowRetry = (Boolean) JsValues.getConvertedValue(Boolean.class, jsError, "allowRetry");
        Boolean fatal = (Boolean) JsValues.getConvertedValue(Boolean.class, jsError, "fatal");
        String stack = (String) JsValues.getConvertedValue(String.class, jsError, "stack");
        String arguments = (String) JsValues.getConvertedValue(String.class, jsError, "arguments");
        String message = (String) JsValues.getConvertedValue(String.class, jsError, "message");
        if (message == null) {
            message = jsError.toString();
        }
        reportError(message, fatal != null ? fatal.booleanValue() : false, allowRetry != null ? allowRetry.booleanValue() : false, stack, arguments);
        JsValues.closeValue(jsError);
    }

    /**
     * Turns a bridge result into the error value passed to a JS callback: JS values pass through,
     * a JSException yields its JS error, other throwables and strings are wrapped in a new
     * DalreTra.Error, and anything else, null included, yields null, which callbacks read as no
     * error. A JSException with no JS error falls through to the throwable branch.
     */
    private JSValue toJsValue(Object value) {
        if (value instanceof JSValue) {
            return (JSValue) value;
        }
        if (value instanceof JSException) {
            JSException js2 = (JSException) value;
            if (js2.getError() != null) {
                return js2.getError();
            }
        }
        if (value instanceof Throwable) {
            return createError(((Throwable) value).getLocalizedMessage(), false);
        }
        if (value instanceof String) {
            return createError((String) value, false);
        }
        return null;
    }

    /**
     * Byte arrays become Uint8Array in this object's own context; everything else is converted by
     * the JSValue constructor in the given context.
     */
    private JSValue wrapValue(Object value, JSContext ctx) {
        if (value instanceof byte[]) {
            return new JSUint8Array(this.jsContext, (byte[]) value);
        }
        return new JSValue(ctx, value);
    }

    /**
     * Calls the JS validator with a request object and a response object whose invocation forwards
     * its arguments to the native callback, then maps the return value to a code. A numeric 2
     * gives 2; undefined, null, a missing result or anything whose number form is 0 gives 0; all
     * else gives 1, so true gives 1 and false gives 0.
     */
    private Integer runCallbackCheck(final Request request, final QueuedCallback callback, final JSFunction jsCallback) {
        int i = 1;
        JSObject reqObj = this.network.requestToJs(request, this.jsContext);
        JSObject resObj = new JSObject(this.jsContext, null, new ZenCallback() {
            @Override
            public void exec(Object... args) {
                callback.onResult(args);
            }
        });
        try {
            JSValue value = jsCallback.call(null, reqObj, resObj);
            if (value != null) {
                if (value.isNumber() && value.toNumber().doubleValue() == 2.0d) {
                    i = 2;
                } else if (value.isUndefined().booleanValue() || value.isNull().booleanValue() || value.toNumber().doubleValue() == 0.0d) {
                    i = 0;
                }
            } else {
                i = 0;
            }
            // The return value is closed here, while the request and response objects are closed
            // in the finally block even when the JS call throws.
            JsValues.closeValue(value);
            return Integer.valueOf(i);
        } finally {
            JsValues.closeValue(reqObj);
            JsValues.closeValue(resObj);
        }
    }

    /**
     * Runs the validator on the event loop thread and blocks the calling thread until the code is
     * ready, so the bridge can call it from its own thread.
     */
    private int runOnHost(final JSFunction jsCallback, final Request request, final QueuedCallback callback) throws Throwable {
        return ((Integer) this.host.runOnLoopAndWait(() -> runCallbackCheck(request, callback, jsCallback))).intValue();
    }

    /**
     * Installed as the context's exception handler. When a different exception is pending, the one
     * the context reports is closed and the pending one is thrown instead, so the DalreTra.Error
     * built by failScript or handleException reaches the script; the pending slot is cleared
     * either way.
     */
    private void rethrowJsException(JSException e) {
        JSException js2 = this.pendingException;
        if (js2 != null && js2 != e) {
            JSException other = e;
            JSException e2 = this.pendingException;
            JsValues.closeJsException(other);
            e = e2;
        }
        this.pendingException = null;
        throw e;
    }

    /**
     * Adapter for the event loop's error handler, which expects a Kotlin function returning Unit.
     */
    private Unit handleThrowable(Throwable t) {
        reportThrowable(t);
        return Unit.INSTANCE;
    }

    /**
     * With exceptions enabled the error is thrown into JS as a DalreTra.Error; otherwise only
     * lastError is set and the script must poll getLastError.
     */
    private void failScript(String message) {
        // lastError is set first, so the message is readable through getLastError whether or not
        // the error is thrown.
        this.lastError = message;
        if (this.exceptionsEnabled) {
            this.pendingException = new JSException(createError(message, false));
            throw this.pendingException;
        }
        this.pendingException = null;
    }

    /**
     * A JSException wrapped as a cause is unwrapped first. With exceptions enabled a JSException
     * is rethrown unchanged and becomes pending; otherwise the message gains the cause, so an
     * IOException "Read failed" caused by "timeout" becomes "Read failed. timeout", the throwable
     * is closed and failScript decides whether to throw a new error or only record it.
     */
    private void handleException(Throwable t) {
        if (t.getCause() instanceof JSException) {
            t = t.getCause();
        }
        if (this.exceptionsEnabled && (t instanceof JSException)) {
            JSException js2 = (JSException) t;
            this.pendingException = js2;
            this.lastError = t.getMessage();
            throw js2;
        }
        String message = t.getMessage();
        if (!(t instanceof JSException) && t.getCause() != null) {
            message = message + ". " + t.getCause().getLocalizedMessage();
        }
        JsValues.closeJsException(t);
        failScript(message);
    }

    /**
     * Evaluation errors are reported through reportThrowable, which ends the run, and the caller
     * gets null instead of an exception.
     */
    JSValue evalScript(String script) {
        return evalScriptNamed(script, null);
    }

    JSValue evalScriptNamed(String script, String filename) {
        try {
            return this.jsContext.evaluateScript(script, filename, 0);
        } catch (Throwable t) {
            reportThrowable(t);
            return null;
        }
    }

    /**
     * Same error handling as evalScriptNamed, for scripts whose result is not needed.
     */
    void runScript(String script) {
        runScriptNamed(script, null);
    }

    void runScriptNamed(String script, String filename) {
        try {
            this.jsContext.evaluateScript(script, filename, 0);
        } catch (Throwable t) {
            reportThrowable(t);
        }
    }

    /**
     * Getter for the outcome recorded by reportError or setResult.
     */
    public boolean isAllowRetry() {
        Boolean bool = this.allowRetry;
        return bool != null && bool.booleanValue();
    }

    public boolean isResultSet() {
        Boolean bool = this.resultSet;
        return bool != null && bool.booleanValue();
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    JsEventLoop getHost() {
        return this.host;
    }

    public boolean isFatal() {
        Boolean bool = this.fatal;
        return bool != null && bool.booleanValue();
    }

    void reportErrorMessage(String message, boolean fatal, boolean allowRetry) {
        reportError(message, fatal, allowRetry, null, null);
    }

    /**
     * When setResult has just thrown its stop exception, the flag is cleared and the throwable is
     * only closed. Otherwise a JS error is reported with the fields it carries and any other
     * throwable by its string form with both flags false; the throwable is closed in both
     * branches.
     */
    void reportThrowable(Throwable t) {
        if (t == null) {
            return;
        }
        if (this.stopRequested) {
            this.stopRequested = false;
            JsValues.closeJsException(t);
        } else {
            if (t instanceof JSException) {
                reportJsError(((JSException) t).getError().toObject());
            } else {
                reportErrorMessage(t.toString(), false, false);
            }
            JsValues.closeJsException(t);
        }
    }

    void initialize() {
        // The DalreTra global and exception handler must be set before ZPAPI.js runs, since that
        // script builds on the global.
        this.jsContext.property("DalreTra", this);
        // From here on, uncaught JS exceptions go through rethrowJsException so a pending
        // DalreTra.Error takes precedence.
        this.jsContext.setExceptionHandler(e -> rethrowJsException(e));
        if (this.host != null) {
            // The event loop needs the context to run posted work, and its error handler reports
            // failures from that work through reportThrowable.
            this.host.attachContext(this.jsContext);
            this.host.setErrorHandler(t -> handleThrowable(t));
        }
        // A missing asset is reported as an error, which already tears the run down before the
        // remaining globals are set.
        byte[] zpapiScript = ZenUtils.readAssetBytes("ZenPlugin/ZPAPI.js");
        if (zpapiScript != null) {
            runScript(new String(zpapiScript));
        } else {
            reportErrorMessage("Error loading ZPAPI.js", false, false);
        }
        // If building the device description throws, DalreTra.device stays an empty object rather
        // than failing initialisation.
        String deviceString = "{}";
        try {
            JSONObject os = new JSONObject();
            os.put("name", "android");
            os.put("version", Build.VERSION.RELEASE);
            JSONObject device = new JSONObject();
            device.put("id", Build.ID);
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("brand", Build.BRAND);
            device.put("os", os);
            deviceString = device.toString();
        } catch (Throwable th) {
        }
        // These scripts are evaluated on the context directly rather than through evalScript, and
        // each assigns a JSON or object literal onto the global installed above.
        this.jsContext.evaluateScript("DalreTra.device = " + deviceString + ";");
        this.jsContext.evaluateScript("DalreTra.deviceInfo = " + new ZPDeviceBuilder(DalreTra.getAppContext()).build().toJson() + ";");
        this.jsContext.evaluateScript("DalreTra.application = {platform: 'android', version: '7.4.0', build: '880'};");
        JSContext context = this.jsContext;
        StringBuilder builder = new StringBuilder().append("DalreTra.user = ");
        PluginUser pluginUser = this.user;
        // The user must be assigned before initialize, otherwise DalreTra.user is null.
        context.evaluateScript(builder.append(pluginUser == null ? "null" : pluginUser.toJson()).append(";").toString());
    }

    /**
     * Removing the global ignores failures; the exception handler is then swapped for one that
     * only closes exceptions, so later JS errors are neither rethrown nor reported, and the event
     * loop is told to exit. Both reportError and setResult end the run here.
     */
    void teardown() {
        try {
            this.jsContext.deleteProperty("DalreTra");
        } catch (Throwable th) {
        }
        this.jsContext.setExceptionHandler(JsValues::closeJsException);
        if (this.host != null) {
            this.host.exit(null);
        }
    }

    @Override
    public String _getCookies() {
        List<HttpCookie> cookies = this.network != null ? this.network.getCookies() : null;
        JSONArray result = new JSONArray();
        for (HttpCookie cookie : cookies) {
            JSONObject o = JsValues.cookieToJson(cookie);
            if (o != null) {
                result.put(o);
            }
        }
        return result.toString();
    }

    @Override
    public String _getLastResponseHeaders() {
        String url = getLastUrl();
        if (url == null) {
            return null;
        }
        return buildResponseHeaders().toString();
    }

    @Override
    public String _getLastResponseParameters() {
        String url = getLastUrl();
        if (url == null) {
            return null;
        }
        try {
            JSONObject params = new JSONObject();
            ObjectTable.putJsonValue(params, "url", url);
            ObjectTable.putJsonValue(params, "status", getLastStatusCode());
            ObjectTable.putJsonValue(params, "headers", buildResponseHeaders());
            return params.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public String _getPreferences() {
        JSONObject prefs = this.storage != null ? this.storage.toJson() : null;
        if (prefs != null) {
            return prefs.toString();
        }
        return null;
    }

    @Override
    public JSValue _makeWebSocket(String url, JSValue protocols, JSValue options) {
        String method = "GET";
        JSValue cert = null;
        JSValue methodValue = null;
        JSValue headersValue = null;
        JSValue bodyValue = null;
        JSBaseArray protocolsArray = null;
        JSValue protocolValue = null;
        ZPWebSocket wsjs;
        try {
            if (options != null && !options.isNull() && !options.isUndefined() && options.isObject()) {
                JSObject dict = (JSObject) options;
                methodValue = dict.property("method");
                headersValue = dict.property("headers");
                bodyValue = dict.property("body");
                cert = dict.property("pfx");
                if (methodValue != null && methodValue.isString()) {
                    method = methodValue.toString();
                }
            }
            ArrayList<String> cs = new ArrayList<>();
            if (protocols != null && !protocols.isNull() && !protocols.isUndefined()) {
                if (protocols.isArray()) {
                    protocolsArray = protocols.toJSArray();
                    for (int i = 0; i < protocolsArray.size(); i++) {
                        // Each protocol element is closed right after use; the variable keeps the
                        // last one so the closing code below can close it again if the loop is cut
                        // short.
                        protocolValue = protocolsArray.propertyAtIndex(i);
                        cs.add(protocolValue.toString());
                        JsValues.closeValue(protocolValue);
                    }
                } else {
                    cs.add(protocols.toString());
                }
            }
            Request conn = this.network.buildRequest(method, url, headersValue, bodyValue);
            ZPWebSocket.Options opts = new ZPWebSocket.Options(conn, cs);
            // The HTTP client is built for this request with the optional client certificate
            // bytes, so a pfx that is not a Uint8Array fails here and goes to handleException.
            ZPWebSocketListener listener = new ZPWebSocketListener(this.network.buildClient(conn, true, toPfxBytes(cert), null), opts);
            // The listener's output is set before connect, so the JS socket object exists as the
            // target for whatever the listener delivers once connecting starts.
            wsjs = listener.output = new ZPWebSocket(this.jsContext, this.host, listener, opts);
            listener.connect();
        } catch (Throwable t) {
            try {
                handleException(t);
            } finally {
                JsValues.closeValue(protocols);
                JsValues.closeValue(options);
                JsValues.closeValue(methodValue);
                JsValues.closeValue(headersValue);
                JsValues.closeValue(bodyValue);
                JsValues.closeValue(protocolsArray);
                JsValues.closeValue(protocolValue);
                JsValues.closeValue(cert);
            }
            return null;
        }
        JsValues.closeValue(protocols);
        JsValues.closeValue(options);
        JsValues.closeValue(methodValue);
        JsValues.closeValue(headersValue);
        JsValues.closeValue(bodyValue);
        JsValues.closeValue(protocolsArray);
        JsValues.closeValue(protocolValue);
        JsValues.closeValue(cert);
        return wsjs;
    }

    @Override
    public void _openWebView(String url, JSValue headers, final JSValue options, JSValue callback) {
        final JSFunction completion = callback instanceof JSFunction ? (JSFunction) callback : null;
        final JSFunction validator = options instanceof JSFunction ? (JSFunction) options : null;
        if (this.ui != null && this.network != null) {
            Request request;
            try {
                // Headers are closed as soon as the request is built; on a build failure the
                // functions are closed too before handleException, since no callback will use
                // them.
                request = this.network.buildRequest("GET", url, headers, null);
                JsValues.closeValue(headers);
            } catch (Throwable th) {
                JsValues.closeValue(headers);
                JsValues.closeValue(validator);
                JsValues.closeValue(completion);
                handleException(th);
                return;
            }
            // The token registers this pending operation with the event loop and is released with
            // cancelById after the completion has run.
            final Object f = this.host.allocateId();
            PluginBridge pluginBridge = this.ui;
            PluginBridge.ResponseProcessor responseProcessor = validator != null
                    ? (processedRequest, queuedCallback) -> runOnHost(validator, processedRequest, queuedCallback)
                    : null;
            QueuedCallback resultCallback = null;
            {
                resultCallback = new QueuedCallback() {
                    // Only the first onResult or onError is delivered; any later call is ignored,
                    // so the completion runs at most once.
                    private boolean done = false;

                    // Runs on the event loop. If the loop has already closed nothing is delivered.
                    // The first argument becomes the error through toJsValue and the second is
                    // passed as the result; afterwards both and the two functions are closed and
                    // the token released.
                    private Unit deliver(Object[] args, JSFunction completionFunction, JSFunction validatorFunction, Object token) {
                        if (ZPAPI.this.host.isClosed()) {
                            return Unit.INSTANCE;
                        }
                        Object response = null;
                        if (args != null && args.length > 0) {
                            response = args[0];
                        }
                        JSValue js2;
                        if (args != null && args.length > 1) {
                            js2 = (JSValue) args[1];
                        } else {
                            js2 = null;
                        }
                        JSValue jsError = ZPAPI.this.toJsValue(response);
                        try {
                            if (completionFunction != null) {
                                completionFunction.call(null, jsError, js2);
                            }
                        } catch (Throwable e) {
                            ZPAPI.this.reportThrowable(e);
                        }
                        JsValues.closeValue(jsError);
                        JsValues.closeValue(js2);
                        JsValues.closeValue(validatorFunction);
                        JsValues.closeValue(completionFunction);
                        ZPAPI.this.host.cancelById(token);
                        return Unit.INSTANCE;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A throwable becomes the first result argument, which deliver turns into
                        // the error passed to the completion.
                        onResult(e);
                    }

                    @Override
                    public void onResult(final Object... args) {
                        if (this.done) {
                            return;
                        }
                        this.done = true;
                        ZPAPI.this.host.post(() -> deliver(args, completion, validator, f));
                    }
                };
            }
            pluginBridge.runRequest(request, responseProcessor, resultCallback);
            return;
        }
        if (completion != null) {
            // Reached when there is no UI bridge or network: the completion gets an error
            // synchronously, and a throw from it is reported as a run-ending error.
            JSObject error = createError("[INU] Error opening WebView", false);
            try {
                completion.call(null, error);
            } catch (Throwable t) {
                reportThrowable(t);
            }
            JsValues.closeValue(error);
        }
        JsValues.closeValue(headers);
        JsValues.closeValue(validator);
        JsValues.closeValue(completion);
    }

    @Override
    public void _pickDocuments(JSValue options, final JSValue callback) {
        boolean multiple;
        final JSFunction completion = callback instanceof JSFunction ? (JSFunction) callback : null;
        if (completion == null) {
            JsValues.closeValue(options);
            JsValues.closeValue(callback);
            failScript("DalreTra.pickDocuments({ mimeTypes, allowMultipleSelection }, callback) must be called with non-null callback");
            return;
        }
        // Without a UI bridge the completion gets an error synchronously; the callback and options
        // are closed even if reporting a throw from the completion throws again.
        if (this.ui == null) {
            JSObject error = createError("[INU] Could not pick documents", false);
            try {
                completion.call(null, error);
            } catch (Throwable th) {
                try {
                    reportThrowable(th);
                } catch (Throwable th2) {
                    JsValues.closeValue(error);
                    JsValues.closeValue(options);
                    JsValues.closeValue(callback);
                    throw th2;
                }
            }
            JsValues.closeValue(error);
            JsValues.closeValue(options);
            JsValues.closeValue(callback);
            return;
        }
        JSObject optionsObject = (options == null || !options.isObject()) ? null : options.toObject();
        final List<String> mimeTypes = new ArrayList<>();
        JSValue mimeTypesValue = optionsObject != null ? optionsObject.property("mimeTypes") : null;
        if (mimeTypesValue != null && mimeTypesValue.isArray()) {
            JSBaseArray array = mimeTypesValue.toJSArray();
            for (JSValue item : (Iterable<JSValue>) array) {
                if (item != null) {
                    mimeTypes.add(item.toString());
                }
                JsValues.closeValue(item);
            }
            JsValues.closeValue(array);
        }
        JSValue multipleValue = optionsObject != null ? optionsObject.property("allowMultipleSelection") : null;
        if (multipleValue == null || !multipleValue.isBoolean().booleanValue()) {
            multiple = false;
        } else {
            multiple = multipleValue.toBoolean().booleanValue();
        }
        JsValues.closeValue(mimeTypesValue);
        JsValues.closeValue(multipleValue);
        JsValues.closeValue(optionsObject);
        JsValues.closeValue(options);
        // The token keeps this pick registered with the event loop until deliverResult or
        // deliverError releases it.
        final Object f = this.host.allocateId();
        PluginBridge pluginBridge = this.ui;
        QueuedCallback queuedCallback = new QueuedCallback() {
            // Only the first onResult or onError is posted; later calls are ignored, so the
            // completion runs at most once.
            private boolean done = false;

            // Runs on the event loop and does nothing once the loop is closed. The first pass
            // checks every element before any blob is made, so a mixed result produces no blobs;
            // an empty result passes and yields an empty array.
            private Unit deliverResult(Object[] args, JSFunction completionFunction, JSValue callbackValue, Object token) {
                if (ZPAPI.this.host.isClosed()) {
                    return Unit.INSTANCE;
                }
                for (Object item : args) {
                    // Any element that is not ByteContent turns the whole pick into an error,
                    // delivered to the completion as a generic error.
                    if (!(item instanceof PluginBridge.ByteContent)) {
                        return deliverError(null, completionFunction, callbackValue, token);
                    }
                }
                List<ZenPluginBlob> blobs = new ArrayList<>();
                for (Object item : args) {
                    PluginBridge.ByteContent bc = (PluginBridge.ByteContent) item;
                    // Each picked file becomes a blob in this context's blob manager with the MIME
                    // type the bridge reported.
                    blobs.add(ZPBlobManager.getInstance(ZPAPI.this.jsContext).createBlob(bc.toBytes(), bc.getMimeType()));
                }
                JSArray array = new JSArray(ZPAPI.this.jsContext, blobs.toArray(), JSValue.class);
                try {
                    completionFunction.call(null, null, array);
                } catch (Throwable e) {
                    ZPAPI.this.reportThrowable(e);
                }
                JsValues.closeValue(callbackValue);
                ZPAPI.this.host.cancelById(token);
                return Unit.INSTANCE;
            }

            // A null throwable maps to no JS value, so the completion gets a generic pick error in
            // its place.
            private Unit deliverError(Throwable t, JSFunction completionFunction, JSValue callbackValue, Object token) {
                if (ZPAPI.this.host.isClosed()) {
                    return Unit.INSTANCE;
                }
                JSValue jsError = ZPAPI.this.toJsValue(t);
                try {
                    completionFunction.call(null, jsError == null ? ZPAPI.this.createError("[INU] Could not pick documents", false) : jsError);
                } catch (Throwable t2) {
                    ZPAPI.this.reportThrowable(t2);
                }
                JsValues.closeValue(jsError);
                JsValues.closeValue(callbackValue);
                ZPAPI.this.host.cancelById(token);
                return Unit.INSTANCE;
            }

            @Override
            public void onError(final Throwable t3) {
                if (this.done) {
                    return;
                }
                this.done = true;
                ZPAPI.this.host.post(() -> deliverError(t3, completion, callback, f));
            }

            @Override
            public void onResult(final Object... args) {
                if (this.done) {
                    return;
                }
                this.done = true;
                ZPAPI.this.host.post(() -> deliverResult(args, completion, callback, f));
            }
        };
        pluginBridge.pickDocuments(mimeTypes, multiple, queuedCallback);
    }

    @Override
    public String _readDir(String dirName, JSValue options) throws IOException {
        File dir = resolveFile(dirName, options);
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }
        JSONArray result = new JSONArray();
        try {
            String[] list = dir.list();
            if (list != null) {
                for (String name : list) {
                    result.put(name);
                }
            }
            return result.toString();
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public JSValue _request(String method, String urlString, JSValue body, JSValue headers, JSValue options) {
        if (this.network == null) {
            return null;
        }
        this.lastError = null;
        JSValue result;
        try {
            Request conn = this.network.buildRequest(method, urlString, headers, body);
            boolean redirect = true;
            boolean binaryResponse;
            byte[] pfxBytesValue;
            if (options != null && !options.isNull() && !options.isUndefined() && options.isObject()) {
                JSValue binaryResponseValue = ((JSObject) options).property("binaryResponse");
                binaryResponse = binaryResponseValue != null && binaryResponseValue.isBoolean() && binaryResponseValue.toBoolean();
                JSValue manualRedirectValue = ((JSObject) options).property("manualRedirect");
                boolean manualRedirect = manualRedirectValue != null && manualRedirectValue.isBoolean() && manualRedirectValue.toBoolean();
                if (manualRedirect) {
                    redirect = false;
                }
                JsValues.closeValue(binaryResponseValue);
                JsValues.closeValue(manualRedirectValue);
                JSValue pfxValue = ((JSObject) options).property("pfx");
                try {
                    pfxBytesValue = toPfxBytes(pfxValue);
                } finally {
                    JsValues.closeValue(pfxValue);
                }
                JSValue handlerValue = ((JSObject) options).property("callback");
                if (handlerValue instanceof JSFunction) {
                    final JSFunction handler = (JSFunction) handlerValue;
                    // The token keeps the async request registered with the event loop until the
                    // handler has run.
                    final Object f = this.host.allocateId();
                    this.network.executeAsync(conn, binaryResponse, redirect, pfxBytesValue, new QueuedCallback() {
                        // The triple holds the failure, the response and the content; the response
                        // is stored as the client's last response before the handler runs, so
                        // getLastStatusCode and related calls inside the handler describe this
                        // request. The handler gets an object with success, content and the
                        // failure's message.
                        private Unit deliver(Triple triple, JSFunction handlerFunction, Object token) {
                            PluginHttpClient client = ZPAPI.this.network;
                            if (client != null) {
                                client.setLastResponse((Response) triple.getSecond());
                            }
                            JSObject callbackArg = new JSObject(ZPAPI.this.jsContext);
                            callbackArg.property("success", triple.getFirst() == null);
                            callbackArg.property("content", ZPAPI.this.wrapValue(triple.getThird(), ZPAPI.this.jsContext));
                            callbackArg.property("error", triple.getFirst() != null ? ((Exception) triple.getFirst()).getLocalizedMessage() : null);
                            try {
                                handlerFunction.call(null, callbackArg);
                            } catch (Throwable e) {
                                ZPAPI.this.reportThrowable(e);
                            }
                            JsValues.closeValue(callbackArg);
                            JsValues.closeValue(handlerFunction);
                            ZPAPI.this.host.cancelById(token);
                            return Unit.INSTANCE;
                        }

                        @Override
                        public void onResult(final Object... args) {
                            // Unlike the UI callbacks this one has no once-only guard; each
                            // onResult posts a delivery, taking only the first argument as the
                            // triple.
                            final Triple triple = (Triple) args[0];
                            ZPAPI.this.host.post(() -> deliver(triple, handler, f));
                        }
                    });
                    // In the async case body, headers and options are closed right away, since the
                    // request was built from them before it was handed off.
                    JsValues.closeValue(body);
                    JsValues.closeValue(headers);
                    JsValues.closeValue(options);
                    return null;
                }
                JsValues.closeValue(handlerValue);
            } else {
                pfxBytesValue = null;
                binaryResponse = false;
            }
            // binaryResponse chooses the bytes call, whose result wrapValue turns into a
            // Uint8Array; otherwise the string body is wrapped as a JS string.
            result = wrapValue(binaryResponse
                    ? this.network.executeForBytes(conn, redirect, pfxBytesValue)
                    : this.network.executeForString(conn, redirect, pfxBytesValue), this.jsContext);
        } catch (Throwable th3) {
            try {
                // Exceptions are turned off while the failure is handled, so it only sets
                // lastError and the script gets null instead of an exception; the flag is put back
                // after handleException returns.
                boolean originalExceptionsEnabled = this.exceptionsEnabled;
                this.exceptionsEnabled = false;
                handleException(th3);
                this.exceptionsEnabled = originalExceptionsEnabled;
            } finally {
                JsValues.closeValue(body);
                JsValues.closeValue(headers);
                JsValues.closeValue(options);
            }
            return null;
        }
        JsValues.closeValue(body);
        JsValues.closeValue(headers);
        JsValues.closeValue(options);
        return result;
    }

    @Override
    public String _statFile(String fileName, JSValue options) throws IOException {
        File file = resolveFile(fileName, options);
        if (file == null) {
            file = new File(fileName);
        }
        if (!file.exists()) {
            return null;
        }
        return "{\"canRead\":" + file.canRead() + ",\"canWrite\":" + file.canWrite() + ",\"canExecute\":" + file.canExecute() + ",\"isFile\":" + file.isFile() + ",\"isDirectory\":" + file.isDirectory() + ",\"isSymbolicLink\":" + FileUtils.isSymbolicLink(file) + "}";
    }

    @Override
    public void _takePicture(final String format, final JSValue req) {
        final JSFunction completion = req instanceof JSFunction ? (JSFunction) req : null;
        if (completion == null) {
            JsValues.closeValue(req);
            failScript("DalreTra.takePicture(format, callback) must be called with non-null callback");
        } else if (this.ui == null) {
            JSObject error = createError("[INU] Could not take picture", false);
            try {
                completion.call(null, error);
            } catch (Throwable t) {
                try {
                    reportThrowable(t);
                } catch (Throwable th) {
                    JsValues.closeValue(error);
                    JsValues.closeValue(req);
                    throw th;
                }
            }
            JsValues.closeValue(error);
            JsValues.closeValue(req);
        } else {
            final Object f = this.host.allocateId();
            PluginBridge pluginBridge = this.ui;
            pluginBridge.showDialog(format, new QueuedCallback() {
                // Only the first onResult or onError is posted, so the completion runs at most
                // once.
                private boolean done = false;

                // Runs on the event loop and does nothing once it is closed; the first argument
                // must be a byte array, which becomes a blob passed as the second completion
                // argument with a null error.
                private Unit deliverResult(Object[] args, String imageFormat, JSFunction completionFunction, JSValue callbackValue, Object token) {
                    if (ZPAPI.this.host.isClosed()) {
                        return Unit.INSTANCE;
                    }
                    Object response = null;
                    if (args != null && args.length > 0) {
                        response = args[0];
                    }
                    // Same as above: a non-byte result is delivered as a generic error.
                    if (!(response instanceof byte[])) {
                        return deliverError(null, completionFunction, callbackValue, token);
                    }
                    byte[] bytes = (byte[]) response;
                    ZenPluginBlob blob = ZPBlobManager.getInstance(ZPAPI.this.jsContext).createBlob(bytes, "image/" + imageFormat);
                    try {
                        completionFunction.call(null, null, blob);
                    } catch (Throwable e) {
                        ZPAPI.this.reportThrowable(e);
                    }
                    JsValues.closeValue(callbackValue);
                    ZPAPI.this.host.cancelById(token);
                    return Unit.INSTANCE;
                }

                // A null throwable maps to no JS value, so the completion gets a generic picture
                // error in its place.
                private Unit deliverError(Throwable t, JSFunction completionFunction, JSValue callbackValue, Object token) {
                    if (ZPAPI.this.host.isClosed()) {
                        return Unit.INSTANCE;
                    }
                    JSValue jsError = ZPAPI.this.toJsValue(t);
                    try {
                        completionFunction.call(null, jsError == null ? ZPAPI.this.createError("[INU] Could not take picture", false) : jsError);
                    } catch (Throwable t2) {
                        ZPAPI.this.reportThrowable(t2);
                    }
                    JsValues.closeValue(jsError);
                    JsValues.closeValue(callbackValue);
                    ZPAPI.this.host.cancelById(token);
                    return Unit.INSTANCE;
                }

                @Override
                public void onError(final Throwable t3) {
                    if (this.done) {
                        return;
                    }
                    this.done = true;
                    ZPAPI.this.host.post(() -> deliverError(t3, completion, req, f));
                }

                @Override
                public void onResult(final Object... args) {
                    if (this.done) {
                        return;
                    }
                    this.done = true;
                    ZPAPI.this.host.post(() -> deliverResult(args, format, completion, req, f));
                }
            });
        }
    }

    @Override
    public void addAccount(JSValue account) {
        if (account == null || account.isNull() || account.isUndefined()) {
            JsValues.closeValue(account);
        } else if (this.accountFilter == null) {
            JsValues.closeValue(account);
        } else {
            if (account.isArray()) {
                for (JSValue item : (Iterable<JSValue>) account.toJSArray()) {
                    if (!item.isObject()) {
                        JsValues.closeValue(item);
                        JsValues.closeValue(account);
                        failScript("[AOB] Wrong account object. It should be {} object or array of objects");
                        return;
                    }
                    try {
                        this.accountFilter.onEvent(item.toObject());
                        JsValues.closeValue(item);
                    } catch (Throwable th) {
                        JsValues.closeValue(item);
                        JsValues.closeValue(account);
                        handleException(th);
                        return;
                    }
                }
                JsValues.closeValue(account);
            } else if (!account.isObject()) {
                JsValues.closeValue(account);
                failScript("[AOB] Wrong account object. It should be {} object or array of objects");
            } else {
                try {
                    this.accountFilter.onEvent(account.toObject());
                    JsValues.closeValue(account);
                } catch (Throwable th2) {
                    JsValues.closeValue(account);
                    handleException(th2);
                }
            }
        }
    }

    @Override
    public void addTransaction(JSValue transaction) {
        if (transaction == null || transaction.isNull() || transaction.isUndefined()) {
            JsValues.closeValue(transaction);
        } else if (this.accountFilter == null) {
            JsValues.closeValue(transaction);
        } else {
            if (transaction.isArray()) {
                for (JSValue item : (Iterable<JSValue>) transaction.toJSArray()) {
                    if (!item.isObject()) {
                        JsValues.closeValue(item);
                        JsValues.closeValue(transaction);
                        failScript("[TOB] Wrong transaction object. It should be {} object or array of objects");
                        return;
                    }
                    try {
                        this.accountFilter.onCallback(item.toObject());
                        JsValues.closeValue(item);
                    } catch (Throwable th) {
                        JsValues.closeValue(item);
                        JsValues.closeValue(transaction);
                        handleException(th);
                        return;
                    }
                }
                JsValues.closeValue(transaction);
            } else if (!transaction.isObject()) {
                JsValues.closeValue(transaction);
                failScript("[TOB] Wrong transaction object. It should be {} object or array of objects");
            } else {
                try {
                    this.accountFilter.onCallback(transaction.toObject());
                    JsValues.closeValue(transaction);
                } catch (Throwable th2) {
                    JsValues.closeValue(transaction);
                    handleException(th2);
                }
            }
        }
    }

    @Override
    public void alert(String message) {
        if (message == null || message.length() == 0) {
            failScript("DalreTra.alert(message) must be called with non-empty string message");
        } else if (this.ui == null) {
            failScript("[INU] Could not show alert");
        } else {
            try {
                this.ui.deliverMessage(this.requestId, message);
            } catch (Throwable th) {
                failScript("[INU] Could not show alert");
            }
        }
    }

    @Override
    public void close() {
        // The blob manager for this context is closed before the JSObject itself is released.
        ZPBlobManager.getInstance(this.jsContext).close();
        super.close();
    }

    @Override
    public String getCookie(String url, JSValue options) {
        String value = null;
        if (url != null && this.network != null) {
            String domain = (String) JsValues.getConvertedObjectValue(String.class, options, "domain");
            String path = (String) JsValues.getConvertedObjectValue(String.class, options, "path");
            JsValues.closeValue(options);
            HttpCookie cookie = this.network.getCookie(url, domain, path);
            if (cookie != null) {
                value = cookie.getValue();
            }
            return value;
        }
        JsValues.closeValue(options);
        return null;
    }

    @Override
    public String getLastError() {
        return this.lastError;
    }

    @Override
    public String getLastResponseHeader(String name) {
        if (this.network != null) {
            return this.network.getLastResponseHeader(name);
        }
        return null;
    }

    @Override
    public Integer getLastStatusCode() {
        if (this.network != null) {
            return this.network.getLastStatusCode();
        }
        return null;
    }

    @Override
    public String getLastStatusString() {
        if (this.network != null) {
            return this.network.getLastStatusString();
        }
        return null;
    }

    @Override
    public String getLastUrl() {
        if (this.network != null) {
            return this.network.getLastUrl();
        }
        return null;
    }

    @Override
    public boolean isAccountSkipped(final JSValue acc) {
        try {
            return this.accountFilter == null || this.accountFilter.isAccountSkipped(acc);
        } finally {
            JsValues.closeValue(acc);
        }
    }

    @Override
    public void logEvent(String event, JSValue data) {
        boolean allValuesCorrect = true;
        Map<String, Object> params = null;
        JSObject dict = (data == null || !data.isObject()) ? null : data.toObject();
        if (event == null || event.isEmpty()) {
            allValuesCorrect = false;
        }
        if (dict != null) {
            params = new HashMap<>();
            for (String key : dict.propertyNames()) {
                JSValue value = dict.property(key);
                if (value != null && !value.isUndefined()) {
                    if (!value.isNull()) {
                        if (value.isBoolean()) {
                            params.put(key, value.toBoolean());
                        } else if (value.isNumber()) {
                            params.put(key, value.toNumber());
                        } else if (value.isString()) {
                            params.put(key, value.toString());
                        } else {
                            allValuesCorrect = false;
                        }
                    } else {
                        params.put(key, null);
                    }
                }
                JsValues.closeValue(value);
                if (!allValuesCorrect) {
                    break;
                }
            }
        }
        JsValues.closeValue(dict);
        JsValues.closeValue(data);
        if (!allValuesCorrect) {
            failScript("DalreTra.logEvent(type, data) must be called with data that is null or object with properties of primitive type");
        } else {
            this.analytics.logEvent(event, params);
        }
    }

    @Override
    public JSValue readFile(String fileName, JSValue options) throws IOException {
        File file = resolveFile(fileName, options);
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        Integer maxBytes = (Integer) JsValues.getConvertedObjectValue(Integer.class, options, "maxBytes");
        if (maxBytes == null) {
            maxBytes = 0;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return wrapValue(ZenUtils.readBytes(inputStream, maxBytes), this.jsContext);
        } catch (Throwable t) {
            return null;
        } finally {
            Util.closeQuietly(inputStream);
        }
    }

    @Override
    public void restoreCookies() {
        String cookies = this.storage != null ? this.storage.getValue("cookies.json") : null;
        if (cookies != null && this.network != null) {
            try {
                JSONArray array = new JSONArray(cookies);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    if (o != null && !o.equals(JSONObject.NULL)) {
                        this.network.setCookie((String) JsValues.getJsonValue(String.class, o, "domain"), (String) JsValues.getJsonValue(String.class, o, "name"), (String) JsValues.getJsonValue(String.class, o, "value"), (String) JsValues.getJsonValue(String.class, o, "path"), (Boolean) JsValues.getJsonValue(Boolean.class, o, "secure"), (Date) JsValues.getJsonValue(Date.class, o, "expires"));
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

    @Override
    public void restoreData() {
        String data = null;
        if (this.storage != null) {
            data = this.storage.getValue("data.json");
        }
        if (data == null) {
            data = "{}";
        }
        runScript("DalreTra.__data = " + data);
    }

    @Override
    public String retrieveCode(String message, JSValue imageUrl, JSValue options) {
        byte[] data;
        if (this.ui == null) {
            failScript("[INU] Could not retrieve code");
            return null;
        }
        String inputTypeValue = (String) JsValues.getConvertedObjectValue(String.class, options, "inputType");
        Double timeValue = (Double) JsValues.getConvertedObjectValue(Double.class, options, "time");
        int inputType = inputTypeValue != null ? ZenUtils.parseInputType(inputTypeValue) : 0;
        JsValues.closeValue(options);
        if (imageUrl != null && !imageUrl.isNull() && !imageUrl.isUndefined()) {
            String imageUrlString = JsValues.isStringValue(imageUrl) ? imageUrl.toString() : null;
            JsValues.closeValue(imageUrl);
            if (imageUrlString == null) {
                failScript("[IIF] imageUrl must be string or null");
                return null;
            } else if (this.network == null) {
                return null;
            } else {
                try {
                    Request conn = this.network.buildRequest("GET", imageUrlString, null, null);
                    data = this.network.executeForBytes(conn, true, null);
                } catch (Throwable th) {
                    handleException(th);
                    return null;
                }
                if (data == null) {
                    failScript("[IIL] Could not load image");
                    return null;
                }
            }
        } else {
            JsValues.closeValue(imageUrl);
            data = null;
        }
        int time = timeValue != null ? (int) (timeValue.longValue() / 1000) : 0;
        try {
            return this.ui.exchangeData(this.requestId, message, data, time, inputType);
        } catch (Throwable e) {
            // Messages that ZenPlugin.isErrorCode accepts reach the script through
            // handleException; every other bridge failure is closed and replaced by a generic
            // script failure.
            if (ZenPlugin.isErrorCode(e.getMessage())) {
                handleException(e);
            } else {
                JsValues.closeJsException(e);
                failScript("[INU] Could not retrieve code");
            }
            return null;
        }
    }

    @Override
    public void saveCookies() {
        this.cookiesDirty = true;
    }

    @Override
    public void saveData(Boolean forced) {
        JSValue dataValue = evalScript("JSON.stringify(DalreTra.__data || {})");
        String dataString = dataValue != null ? dataValue.toString() : null;
        JsValues.closeValue(dataValue);
        if (dataString != null && !dataString.equals("null") && !dataString.equals("undefined")) {
            if (this.storage != null) {
                this.storage.putValue("data.json", dataString);
            }
        }
        if (this.cookiesDirty) {
            this.cookiesDirty = false;
            if (this.storage != null) {
                this.storage.putValue("cookies.json", _getCookies());
            }
        }
    }

    @Override
    public void setClientPfx(JSValue pfx, String domain) {
        if (this.network == null) {
            return;
        }
        byte[] pfxData = null;
        boolean correct = false;
        try {
            pfxData = toPfxBytes(pfx);
            if (domain != null) {
                if (!domain.isEmpty()) {
                    correct = true;
                } else {
                    correct = false;
                }
            } else {
                correct = false;
            }
        } catch (Throwable th) {
            pfxData = null;
        }
        if (correct) {
            this.network.setClientPfx(pfxData, domain);
        } else {
            failScript("DalreTra.setClientPfx(pfx, domain) must be called with null or Uint8Array PFX and string domain");
        }
    }

    @Override
    public void setCookie(String url, String name, String value, JSValue options) throws URISyntaxException {
        if (this.network != null) {
            this.network.setCookie(url, name, value, (String) JsValues.getConvertedObjectValue(String.class, options, "path"), (Boolean) JsValues.getConvertedObjectValue(Boolean.class, options, "secure"), (Date) JsValues.getConvertedObjectValue(Date.class, options, "expires"));
        }
        JsValues.closeValue(options);
    }

    @Override
    public void setDefaultCharset(String charset) {
        if (this.network == null) {
            return;
        }
        this.network.setDefaultCharset(charset);
    }

    @Override
    public void setExceptions(Boolean enabled) {
        this.exceptionsEnabled = enabled != null && enabled.booleanValue();
    }

    @Override
    public void setResult(JSValue result) {
        if (this.resultSet != null && this.resultSet.booleanValue()) {
            JsValues.closeValue(result);
        } else if (result == null || !result.isObject()) {
            JsValues.closeValue(result);
            failScript("[ROB] Wrong result object");
        } else {
            // resultSet is set before success is checked, so a failed result also blocks any later
            // setResult.
            this.resultSet = true;
            this.fatal = false;
            Boolean success = (Boolean) JsValues.getConvertedObjectValue(Boolean.class, result, "success");
            if (success != null && success.booleanValue()) {
                this.lastError = null;
                this.errorMessage = null;
                this.allowRetry = false;
                // On success, the result's account and then its transaction go through addAccount
                // and addTransaction, so arrays and the same validation rules apply.
                JSValue account = result.toObject().property("account");
                if (account != null) {
                    try {
                        addAccount(account);
                    } catch (Throwable e) {
                        try {
                            JsValues.closeValue(result);
                            handleException(e);
                        } catch (Throwable th) {
                            JsValues.closeValue(account);
                            throw th;
                        }
                    }
                    JsValues.closeValue(account);
                }
                // With exceptions off, a bad account only sets lastError and returns normally, so
                // this check keeps the transaction step and onReady from running after it.
                if (this.lastError == null) {
                    JSValue transaction = result.toObject().property("transaction");
                    if (transaction != null) {
                        try {
                            addTransaction(transaction);
                        } catch (Throwable e2) {
                            try {
                                JsValues.closeValue(result);
                                handleException(e2);
                            } catch (Throwable th2) {
                                JsValues.closeValue(transaction);
                                throw th2;
                            }
                        }
                        JsValues.closeValue(transaction);
                    }
                }
                JsValues.closeValue(result);
                if (this.lastError == null && this.accountFilter != null) {
                    this.accountFilter.onReady();
                }
            } else {
                // A failed result uses the keys message, allow_retry and fatal, missing flags
                // counting as false; reportErrorMessage then applies any flag prefix in the
                // message and already tears the run down.
                String errMessage = (String) JsValues.getConvertedObjectValue(String.class, result, "message");
                if (errMessage == null) {
                    errMessage = "[RSU] setResult called without success";
                }
                Boolean allowRetry = (Boolean) JsValues.getConvertedObjectValue(Boolean.class, result, "allow_retry");
                Boolean fatal = (Boolean) JsValues.getConvertedObjectValue(Boolean.class, result, "fatal");
                JsValues.closeValue(result);
                reportErrorMessage(errMessage, fatal != null ? fatal.booleanValue() : false, allowRetry != null ? allowRetry.booleanValue() : false);
            }
            // Without an event loop the script is being run synchronously, so throwing is the only
            // way to stop it; stopRequested lets reportThrowable swallow this exception instead of
            // reporting it.
            if (this.host == null) {
                this.pendingException = new JSException(this.jsContext, "__ZPAPIStopException");
                this.stopRequested = true;
                throw this.pendingException;
            }
            teardown();
        }
    }

    @Override
    public void trace(String message, JSValue json) {
        String json2 = json.isString().booleanValue() ? json.toString() : "";
        this.logger.appendLine(message, json2);
        JsValues.closeValue(json);
    }

    @Override
    public void trustCertificates(JSValue certificatesValue) {
        JSBaseArray array;
        if (this.network == null) {
            return;
        }
        List<String> certificates = null;
        if (certificatesValue != null && certificatesValue.isArray()) {
            array = certificatesValue.toJSArray();
            JSValue certificate = null;
            int i = 0;
            while (true) {
                if (i >= array.size()) {
                    break;
                }
                // The previous element is closed before the next is read, and the last one read is
                // closed after the loop, so each element is closed once even when the loop breaks
                // early.
                JsValues.closeValue(certificate);
                certificate = (JSValue) array.get(i);
                String pem = "";
                if (certificate != null && certificate.isString()) {
                    pem = certificate.toString();
                }
                if (pem.isEmpty()) {
                    certificates = null;
                    break;
                } else {
                    if (certificates == null) {
                        certificates = new ArrayList<>();
                    }
                    certificates.add(pem);
                    i++;
                }
            }
            JsValues.closeValue(certificate);
            JsValues.closeValue(array);
        }
        JsValues.closeValue(certificatesValue);
        if (certificates == null) {
            failScript("DalreTra.trustCertificates(certificates) must be called with nonempty array of string PEM certificates");
            return;
        }
        try {
            this.network.trustCertificates(certificates);
        } catch (Throwable e) {
            failScript("DalreTra.trustCertificates(certificates) must be called with nonempty array of string PEM certificates");
        }
    }
}
