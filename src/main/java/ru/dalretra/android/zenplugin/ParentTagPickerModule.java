/*
 * Turns plugin script requests into OkHttp calls and keeps the last response for the script to
 * read. buildRequest passes the script's method, URL, headers and data to RequestBuilder.
 * RequestBuilder builds the headers first and then a body from bytes, a Blob, FormData or text.
 * fetchText and fetchBytes run a request on the calling thread and store its status, headers and
 * URL through setResponse. executeAsync runs a request on a background scheduler and hands the
 * result Triple to a callback. Each request gets its own client from buildClient, derived from the
 * shared base client, which carries the cookie store and any trusted certificates added earlier.
 */
package ru.dalretra.android.zenplugin;

import android.webkit.WebResourceRequest;

import schedulers.RxSchedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import kotlin.Pair;
import kotlin.Triple;

import okhttp3.Authenticator;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.infrastructure.network.HttpClientImpl;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ZenUtils;

import io.reactivex.Scheduler;

import app.session.SessionStorage;

/**
 * Network module for plugin scripts
 */
class ParentTagPickerModule {
    /**
     * Base client that buildClient derives per-request clients from; addTrustedCertificates
     * replaces it with one built with the accumulated certificates.
     */
    private OkHttpClient httpClient;
    private final Scheduler executor;
    /**
     * Each RequestBuilder captures this charset, and text responses fall back to it when decoding;
     * setCharset turns null or empty into utf-8.
     */
    private String charset = "utf-8";
    /**
     * statusCode, responseHeaders and finalUrl describe the response last recorded by setResponse;
     * all three are null before that and after a reset.
     */
    private Integer statusCode;
    private Map responseHeaders;
    private String finalUrl;

    /**
     * Certificates from every addTrustedCertificates call, kept so that each rebuilt client gets
     * the full set and not only the latest batch.
     */
    private final ArrayList certificates = new ArrayList<>();

    /**
     * Bytes registered through setCachedBody under caller-chosen keys; buildClient looks them up
     * per request and passes a hit to configureSsl.
     */
    private final HashMap responseBodies = new HashMap<>();
    /**
     * Shared with the base client's cookie jar, so cookies set by servers and cookies added
     * through setCookie are all seen by getCookie and getCookies.
     */
    private final CookieStoreWrapper cookieStore;

    /**
     * Holds one script request. Use build() rather than calling buildBody alone, because
     * contentType is only filled in by buildHeaders.
     */
    private static class RequestBuilder {
        final String method;
        final String url;
        final JSValue headers;
        final JSValue data;

        String contentType = null;
        /**
         * Charset for the default Content-Type and for encoding text bodies whose media type names
         * no charset.
         */
        String requestCharset;

        RequestBuilder(final String method, final String url, final JSValue headers, final JSValue data,
                       final String charset) {
            // The method defaults to GET when none is given, or to POST when there is data, and is
            // always upper-cased.
            this.method = method != null ? method.toUpperCase()
                    : data == null || data.isNull() || data.isUndefined() ? "GET" : "POST";
            this.url = url;

            requestCharset = charset == null ? "utf-8" : charset;

            // Header values that are not objects are dropped, and null or undefined data becomes
            // null, so later code only has to check for null.
            this.headers = headers == null || !headers.isObject() ? null : headers;
            this.data = data == null || data.isNull() || (data.isUndefined()) ? null : data;
        }

        /**
         * Headers are built before the body because buildHeaders sets contentType, which buildBody
         * then reads to pick the media type, detect FormData and choose JSON output.
         */
        Request build()
                throws Exception {
            final okhttp3.Headers headers = buildHeaders();
            final RequestBody body = buildBody();

            return new Request.Builder()
                    .c(headers)
                    .d(method, body)
                    .f(url)
                    .a();
        }

        RequestBody buildBody()
                throws Exception {
            // Typed arrays and Blobs are sent as raw bytes; anything else is either FormData or
            // converted to text.
            if (data != null) {
                final MediaType mediaType = MediaType.d(contentType);

                byte[] body;

                if (data instanceof org.liquidplayer.javascript.JSUint8Array) {
                    // Typed Arrays
                    org.liquidplayer.javascript.JSUint8Array typedArray = (org.liquidplayer.javascript.JSUint8Array) data;
                    body = typedArray.getBytes();
                } else if (ZPBlobManager.isBlob(data)) {
                    // Blob
                    ZPBlobManager blobManager = ZPBlobManager.getInstance(data.getContext());
                    ZenPluginBlob blob = blobManager.readBlob(data);
                    body = blob.getBytes();
                } else {
                    // Check FormData
                    if (mediaType != null) {
                        final MediaType postType = MultipartBody.j;

                        if (postType.f().equals(mediaType.f()) && postType.e().equals(mediaType.e()) && ParentTagPickerModule.isFormData(data)) {
                            return buildFormDataBody(mediaType, data);
                        }
                    }

                    // Transform whatever to String and convert to byte[]
                    try {
                        // contentType is not null here, because data is set and buildHeaders gave
                        // it a default. Example: with Content-Type application/json the object {a:
                        // 1} is sent as {"a":1}; with the default urlencoded type the object goes
                        // through ZenUtils.stringifyJsValue.
                        String string;

                        if (JsValues.isString(data)) {
                            string = data.toString();
                        } else if (contentType.toLowerCase().contains("json")) {
                            string = data.toJSON();
                        } else {
                            string = ZenUtils.stringifyJsValue(data);
                        }

                        // A charset named in the media type wins; otherwise requestCharset is
                        // used, which is utf-8 when the module charset was never changed.
                        Charset defaultCharset = Charset.forName(requestCharset);
                        Charset mediaTypeCharset = mediaType != null ? mediaType.a() : null;

                        body = string.getBytes(mediaTypeCharset != null
                                ? mediaTypeCharset
                                : defaultCharset);
                    } catch (final Exception e) {
                        // Any failure during conversion or encoding, including an unknown charset
                        // name, is reported to the script as this one error.
                        throw new Exception("[NDA] Wrong data object");
                    }
                }

                return RequestBody.d(mediaType, body);
            } else if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)
                    || "PATCH".equalsIgnoreCase(method)) {
                // POST, PUT and PATCH without data still send an empty body; every other method
                // gets no body.
                return RequestBody.d(null, new byte[0]);
            }

            return null;
        }

        okhttp3.Headers buildHeaders()
                throws Exception {
            final okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();

            JSObject headers = this.headers != null ? this.headers.toObject() : null;

            // User defined headers
            if (headers != null) {
                // The lower-cased, whitespace-normalised name is used only for the checks below;
                // the header is added under the name exactly as the script wrote it.
                for (final String key : headers.propertyNames()) {
                    String keyLowerCase = ZenUtils.normalizeWhitespace(key).toLowerCase();

                    // A value that JsValues.getProperty cannot return as a String rejects the
                    // whole request.
                    String value = (String) JsValues.getProperty(String.class, headers, key);

                    if (key == null || value == null) {
                        throw new Exception("[NHE] Wrong header " + key);
                    }
                    // Content-Type is remembered only when there is a body for it to describe.
                    if (data != null && keyLowerCase.equals("content-type")) {
                        contentType = value;
                    }
                    // An Accept-Encoding header set by the script is dropped and never sent.
                    if (keyLowerCase.equals("accept-encoding")) {
                        continue;
                    }

                    builder.a(key, value);
                }
            }
            // Default Content-Type
            if (contentType == null && data != null) {
                // With the default module charset this yields application/x-www-form-urlencoded;
                // charset=utf-8, which buildBody then also sees.
                contentType =
                        "application/x-www-form-urlencoded; charset=" + requestCharset;
                builder.a("Content-Type", contentType);
            }
            // Authorization
            if (builder.f("Authorization") == null && HttpClientImpl.isDalreTraRequest(url)) {
                // A bearer token is added only when the script set no Authorization header,
                // HttpClientImpl accepts the URL, and the session holds a token.
                final String accessToken = SessionStorage.getAccessToken();

                if (accessToken != null) {
                    builder.a("Authorization", "Bearer " + accessToken);
                }
            }

            return builder.e();
        }
    }

    private boolean debugEnabled = false;

    ParentTagPickerModule() {
        executor = RxSchedulers.background();

        cookieStore = new CookieStoreWrapper();
        // ACCEPT_ORIGINAL_SERVER makes the manager keep only cookies whose domain matches the
        // server that sent them.
        final CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

        // Both the MODERN_TLS and CLEARTEXT connection specs are listed, so https and plain http
        // URLs can both be fetched.
        httpClient = new OkHttpClient.Builder()
                .a(Authenticator.a)
                .l(Authenticator.a)
                .f(new okhttp3.JavaNetCookieJar(cookieManager))
                .h(true)
                .i(true)
                .e(Arrays.asList(
                        okhttp3.ConnectionSpec.MODERN_TLS,
                        okhttp3.ConnectionSpec.CLEARTEXT
                ))
                .d(90, TimeUnit.SECONDS)
                .o(90, TimeUnit.SECONDS)
                .m(90, TimeUnit.SECONDS)
                .b();
    }

    /**
     * Matches one parameter that starts with ';': a token name, '=', then a token or quoted value.
     * The name=value part is optional, so a bare ';' also matches.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile(";\\s*" + "(?:"
            + "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)" + "=" + "(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)"
            + "|\"([^\"]*)\"))?"
    );

    /**
     * Splits header parameters into name/value pairs, in order. find searches forward from pos, so
     * the type before the first ';' is skipped: multipart/form-data; boundary="x y" yields the
     * single pair boundary, x y. The method throws when text remains but no further ';' parameter
     * follows, e.g. for text/plain with no ';' at all. An empty string gives an empty list.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    private static List parseHeaderParams(String headerParams) {
        final List<Pair> params = new ArrayList<>();
        final Matcher matcher = PARAM_PATTERN.matcher(headerParams);

        for (int pos = 0; pos < headerParams.length(); pos = matcher.end()) {
            if (!matcher.find(pos)) {
                throw new IllegalArgumentException(
                        "Parameter is not formatted correctly: " + "\""
                                + headerParams.substring(pos) + "\" for: \"" + headerParams + "\""
                );
            }

            String key = matcher.group(1);
            String value = matcher.group(2);

            // A quoted value is captured by the third group, so it is used as the fallback; a bare
            // ';' leaves both name and value null.
            if (value == null) {
                value = matcher.group(3);
            }

            params.add(new Pair<>(key, value));
        }

        return params;
    }

    // @formatter:off
    private static RequestBody buildFormDataBody(final MediaType mediaType, JSValue formData)
            throws Exception {
        // @formatter:on
        // Build MultipartBody from FormData
        ZPBlobManager blobManager;
        MultipartBody.Builder builder;
        // All JS handles are declared up front so that the finally block can release whichever
        // ones are still open when an entry fails.
        JSValue entries = null, iterator = null, iteratorResult = null;
        JSValue iteratorResultDone = null, iteratorResultValue = null;
        JSValue iteratorResultValueName = null, iteratorResultValueValue = null;
        org.liquidplayer.javascript.JSBaseArray iteratorResultValueArray = null;
        JSValue iteratorResultValueValueName = null;
        ZenPluginBlob value = null;

        String boundary = null;

        // The boundary comes from the Content-Type when it is present; any parse failure there is
        // reported as a wrong Content-Type header.
        try {
            for (final Object item : parseHeaderParams(mediaType.toString())) {
                final Pair param = (Pair) item;

                if ("boundary".equalsIgnoreCase((String) param.a())) {
                    boundary = (String) param.b();
                    break;
                }
            }
        } catch (final Throwable ignored) {
            throw new Exception("[NHE] Wrong header Content-Type");
        }

        try {
            // Calls formData.entries() with formData as this, and expects a JS iterator back.
            iterator = formData.toObject().property("entries");
            entries =
                    ((JSFunction) iterator).call(formData.toObject());
        } catch (final Throwable ignored) {
            throw new Exception("[NDA] Invalid FormData body");
        } finally {
            JsValues.closeValue(iterator);
        }

        // entries must be a non-null object before next() is called on it.
        if (!entries.isObject() || entries.isNull()) {
            JsValues.closeValue(entries);
            throw new Exception("[NDA] Invalid FormData body");
        }

        // When there is no boundary parameter, a random UUID is used as the boundary.
        builder = new MultipartBody.Builder(boundary != null ? boundary : UUID.randomUUID().toString()).e(mediaType);

        try {
            // Follows the JS iterator protocol: call next(), stop when done is true, and require
            // each value to be a two-element [name, value] array whose name is a string.
            do {
                try {
                    iterator = entries.toObject().property("next");
                    iteratorResult =
                            iterator.toFunction().call(entries.toObject());
                } catch (final Throwable e) {
                    throw new Exception("[NDA] Invalid FormData.entries iterator");
                }

                if (!JsValues.isObject(iteratorResult)) {
                    throw new Exception("[NDA] Invalid FormData.entries iterator");
                }

                iteratorResultDone = iteratorResult.toObject().property("done");

                if (!JsValues.isBoolean(iteratorResultDone)) {
                    throw new Exception("[NDA] Invalid FormData.entries iterator");
                }
                if (iteratorResultDone.toBoolean()) {
                    break;
                }

                iteratorResultValue = iteratorResult.toObject().property("value");

                if (!JsValues.isArray(iteratorResultValue)) {
                    throw new Exception("[NDA] Invalid FormData.entries iterator");
                }

                iteratorResultValueArray = iteratorResultValue.toJSArray();

                if (iteratorResultValueArray.size() != 2) {
                    throw new Exception("[NDA] Invalid FormData.entries iterator");
                }

                iteratorResultValueName = iteratorResultValueArray.propertyAtIndex(0);

                if (!JsValues.isString(iteratorResultValueName)) {
                    throw new Exception("[NDA] Invalid FormData entry name. It must be string");
                }

                iteratorResultValueValue = iteratorResultValueArray.propertyAtIndex(1);

                try {
                    // Make sure it's a string or blob
                    if (JsValues.isString(iteratorResultValueValue)) {
                        builder.a(iteratorResultValueName.toString(), iteratorResultValueValue.toString());
                    } else {
                        // Values that are not strings are read as Blobs. The part carries the
                        // Blob's type and bytes, and the Blob's name property becomes the file
                        // name when it is a string. Any failure, including an unparseable type,
                        // becomes a single error.
                        blobManager = ZPBlobManager.getInstance(iteratorResultValueValue.getContext());
                        value = blobManager.readBlob(iteratorResultValueValue);
                        RequestBody body = RequestBody.d(MediaType.c(value.getType()), value.getBytes());
                        iteratorResultValueValueName = iteratorResultValueValue.toObject().property("name");
                        builder.b(iteratorResultValueName.toString(), JsValues.isString(iteratorResultValueValueName) ? iteratorResultValueValueName.toString() : null, body);
                    }
                } catch (final Throwable ignored) {
                    throw new Exception("[NDA] Invalid FormData entry value. It must be string or Blob with valid MIME type");
                }

                // Release values of the current entry
                JsValues.closeValue(iterator);
                JsValues.closeValue(iteratorResult);
                JsValues.closeValue(iteratorResultDone);
                JsValues.closeValue(iteratorResultValue);
                JsValues.closeValue(iteratorResultValueName);
                JsValues.closeValue(iteratorResultValueValue);
                JsValues.closeValue(iteratorResultValueArray);
                JsValues.closeValue(iteratorResultValueValueName);
                JsValues.closeValue(value);
            }
            while (true);
        } finally {
            // Releases the handles still open when the loop exits through break or through an
            // exception.
            JsValues.closeValue(entries);
            JsValues.closeValue(iterator);
            JsValues.closeValue(iteratorResult);
            JsValues.closeValue(iteratorResultDone);
            JsValues.closeValue(iteratorResultValue);
            JsValues.closeValue(iteratorResultValueName);
            JsValues.closeValue(iteratorResultValueValue);
            JsValues.closeValue(iteratorResultValueArray);
            JsValues.closeValue(iteratorResultValueValueName);
            JsValues.closeValue(value);
        }

        try {
            RequestBody body = builder.d();

            // When the script supplied a boundary, the built body is wrapped in a RequestBody
            // whose overrides return the caller's mediaType and delegate everything else to body.
            if (boundary == null) {
                return body;
            } else {
                return new RequestBody() {

                    @Override
                    public MediaType b() {
                        return mediaType;
                    }

                    @Override
                    public long a()
                            throws IOException {
                        return body.a();
                    }

                    @Override
                    public void h(final okio.BufferedSink sink)
                            throws IOException {
                        body.h(sink);
                    }
                };
            }
        } catch (final Throwable e1) {
            throw new Exception("[NDA] Invalid FormData body");
        }
    }

    private static boolean isFormData(JSValue value) {
        // Only plain objects are offered to the script's check; null, dates, arrays and primitives
        // are never treated as FormData.
        if (value == null || !value.isObject() || value.isNull() || value.isDate() || value.isArray()) {
            return false;
        }

        boolean result = false;

        JSContext valueObject = value.getContext();
        // When the script has no DalreTra._isFormData, the value is not treated as FormData.
        JSValue function = valueObject.evaluateScript(
                "DalreTra && typeof DalreTra._isFormData === 'function' ? DalreTra._isFormData : null"
        );

        if (!(function instanceof JSFunction)) {
            JsValues.closeValue(function);
            return result;
        }

        try {
            // The check runs with a null receiver and counts only a boolean true; any other return
            // value means the value is not FormData.
            JSValue resultValue = ((JSFunction) function).call(null, value);
            result = resultValue != null && resultValue.isBoolean() && resultValue.toBoolean();
            JsValues.closeValue(resultValue);
        } finally {
            JsValues.closeValue(function);
        }

        return result;
    }

    /**
     * A plain GET with no body and no extra headers.
     */
    public static Request createGetRequest(final String url) {
        return new Request.Builder()
                .f(url)
                .d("GET", null)
                .a();
    }

    /**
     * Copies the URL, method and headers from a WebView request. The body content is not carried
     * over: POST gets an empty body and other methods get none.
     */
    public static Request fromWebRequest(final WebResourceRequest request) {
        final Request.Builder builder = new Request.Builder()
                .f(request.getUrl().toString())
                .d(
                        request.getMethod(),
                        request.getMethod().equals("POST")
                                ? RequestBody.d(null, new byte[0])
                                : null
                );

        final Map<String, String> headers = request.getRequestHeaders();

        if (headers != null) {
            builder.c(okhttp3.Headers.h(headers));
        }

        return builder.a();
    }

    /**
     * Header names are lower-cased with Locale.US and stored in a TreeMap, so the keys come out
     * sorted. For example, Set-Cookie: a and set-cookie: b become set-cookie = a,b.
     */
    public static Map headersToMap(okhttp3.Headers headers) {
        final TreeMap<String, String> map = new TreeMap<>();

        for (int i = 0; i < headers.j(); i++) {
            final String name = headers.e(i).toLowerCase(Locale.US);
            final String current = map.get(name);

            if (current != null) {
                // Multiple Headers and values are joined with ','
                map.put(name, current + "," + headers.l(i));
            } else {
                map.put(name, headers.l(i));
            }
        }

        return map;
    }

    /**
     * Returns the text after charset= up to the next ';' or the end, with its case kept. Example:
     * for text/html; charset=UTF-8, charset= is found at 11, the value starts at 19, and UTF-8 is
     * returned. Null input, a missing charset=, or one character or less after it gives null.
     */
    private static String extractCharset(String contentType) {
        if (contentType == null) {
            return null;
        }

        String lowerCaseType = contentType.toLowerCase();
        String charset = "charset=";
        int charsetIndex = lowerCaseType.indexOf(charset);

        if (charsetIndex >= 0) {
            charsetIndex += charset.length();
        }

        if (charsetIndex >= 0 && charsetIndex < contentType.length() - 1) {
            int charsetEndIndex = lowerCaseType.indexOf(";", charsetIndex);

            if (charsetEndIndex >= 0) {
                return contentType.substring(charsetIndex, charsetEndIndex);
            } else {
                return contentType.substring(charsetIndex);
            }
        } else {
            return null;
        }
    }

    /**
     * Runs the request synchronously and puts any Exception into the Triple instead of throwing
     * it, next to the response and the body bytes. Known network failures are mapped to coded
     * messages, with the subclasses caught before IOException, which takes every other I/O
     * failure.
     */
    private Triple executeRequest(final Request request, boolean followRedirects, byte[] cachedData) {
        Response response = null;
        Exception exception = null;
        byte[] bytes = null;

        try {
            // Each call gets a fresh client from buildClient, so per-request cookies, the redirect
            // choice and the SSL setup apply only to this request.
            response = buildClient(request, followRedirects, cachedData, null).s(request).l();
            bytes = response.a() == null ? null : response.a().c();
        } catch (MalformedURLException e) {
            exception = new Exception("[NUR] Wrong URL", e);
        } catch (SocketTimeoutException e) {
            exception = new Exception("[NTI] Request timed out", e);
        } catch (SSLException e) {
            exception = new Exception("[NCE] Wrong server certificate", e);
        } catch (IOException e) {
            exception = new Exception("[NER] Connection error", e);
        } catch (Exception e) {
            exception = e;
        }

        return new Triple(exception, response, bytes);
    }

    /**
     * Decodes the bytes with the charset from the response Content-Type and falls back to the
     * given one, so charset=windows-1251 overrides utf-8. A decoding failure, such as an unknown
     * charset name, is returned with the response kept and no text.
     */
    private Triple executeRequestAsText(Request request, boolean followRedirects, byte[] cachedData, String charset) {
        Triple triple = executeRequest(request, followRedirects, cachedData);

        if (triple.d() == null && triple.f() != null) {
            try {
                String contentCharset = extractCharset(((Response) triple.e()).f("content-type"));
                charset = contentCharset != null ? contentCharset : charset;

                return new Triple(null, triple.e(), new String((byte[]) triple.f(), 0, ((byte[]) triple.f()).length, charset));
            } catch (Exception exception) {
                return new Triple(exception, triple.e(), null);
            }
        }

        return new Triple(triple.d(), triple.e(), null);
    }

    /**
     * Reads one or more X.509 certificates from the given text; input that yields no certificates
     * is rejected.
     */
    private Collection parseCertificates(final String certificate)
            throws IOException, CertificateException {
        final InputStream is = new okio.Buffer().h0(certificate).Z0();

        final CertificateFactory factory = CertificateFactory.getInstance("X.509");
        final Collection certs = factory.generateCertificates(is);

        if (certs.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }

        is.close();
        return certs;
    }

    /**
     * Runs on the executor thread; the callback receives the same Triple that executeRequest or
     * executeRequestAsText returns.
     */
    private void deliverResponse(boolean asBytes, final QueuedCallback callback, Request request, final boolean followRedirects, final byte[] cachedData, final String charset) {
        if (asBytes) {
            callback.onResult(executeRequest(request, followRedirects, cachedData));
        } else {
            callback.onResult(executeRequestAsText(request, followRedirects, cachedData, charset));
        }
    }

    /**
     * Clears the previous response state first, so a failure that produces no response leaves the
     * getters returning null. A response that did arrive is recorded even when an exception is
     * thrown afterwards.
     */
    String fetchText(Request request, boolean followRedirects, byte[] cachedData) throws Exception {
        setResponse(null);

        Triple triple = executeRequestAsText(request, followRedirects, cachedData, charset);

        setResponse((Response) triple.e());

        if (triple.d() != null) {
            throw (Exception) triple.d();
        }

        return (String) triple.f();
    }

    /**
     * Same flow as fetchText, but returns the raw bytes without any charset handling.
     */
    byte[] fetchBytes(Request request, boolean followRedirects, byte[] cachedData) throws Exception {
        setResponse(null);

        Triple triple = executeRequest(request, followRedirects, cachedData);

        setResponse((Response) triple.e());

        if (triple.d() != null) {
            throw (Exception) triple.d();
        }

        return (byte[]) triple.f();
    }

    /**
     * The charset is read now, so a setCharset call made before the task runs does not change this
     * request. This path never calls setResponse; the status and headers reach the script only
     * through the callback's Triple.
     */
    void executeAsync(final Request request, final boolean asBytes, final boolean followRedirects, final byte[] cachedData,
                      final QueuedCallback callback) {
        final String finalCharset = charset;
        executor.schedule(() -> deliverResponse(asBytes, callback, request, followRedirects, cachedData, finalCharset));
    }

    void setCookie(String name, String value, String domain, String path, Boolean secure, Date expires) throws URISyntaxException {
        cookieStore.setCookie(name, value, domain, path, secure, expires);
    }

    /**
     * Null bytes remove the entry. buildClient first tries a key built from two parts of the
     * request URL joined with ':', then a key built from the first part alone.
     */
    void setCachedBody(final byte[] bytes, final String domain) {
        if (bytes == null) {
            responseBodies.remove(domain);
        } else {
            responseBodies.put(domain, bytes);
        }
    }

    void setCharset(final String charset) {
        this.charset = (charset == null || charset.length() <= 0) ? "utf-8" : charset;
    }

    /**
     * Every given string is parsed before anything is stored, so one bad entry leaves the stored
     * list unchanged. On success, the base client is rebuilt with every certificate added so far.
     */
    void addTrustedCertificates(final List certs)
            throws IOException, CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException {
        ArrayList certificates = new ArrayList<>();

        for (final Object cert : certs) { // Multiple certificates
            certificates.addAll(parseCertificates((String) cert));
        }
        this.certificates.addAll(certificates);

        httpClient = buildClient(null, true, null, this.certificates);
    }

    /**
     * Builds a {url, method, headers} object for the script, with header names lower-cased and
     * repeated headers joined by ','. The local headers handle is released once it has been
     * attached to result.
     */
    JSObject toJsRequest(final Request request, final JSContext js) {
        final JSObject result = new JSObject(js);
        final JSObject headers = new JSObject(js);

        for (Map.Entry header : ((Set<Map.Entry>) headersToMap(request.d()).entrySet())) {
            headers.property((String) header.getKey(), header.getValue());
        }

        result.property("url", request.h().toString());
        result.property("method", request.f());
        result.property("headers", headers);

        JsValues.closeValue(headers);

        return result;
    }

    /**
     * Derives a client for one request from the base client. A request Cookie header is split on
     * ';' and each piece is parsed against the request URL; pieces that fail to parse are dropped.
     * request is null when this is called from addTrustedCertificates, which skips the cookie and
     * cache steps.
     */
    OkHttpClient buildClient(final Request request, final boolean followRedirects, byte[] cachedData, final List certs)
            throws IOException, CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException {
        final HttpClientConfigurator configurator = new HttpClientConfigurator(httpClient);
        String cookie = request == null ? null : request.c("cookie");

        // Cookie
        if (cookie != null) {
            final List<okhttp3.Cookie> cookies = new ArrayList<>();
            final String[] parts = cookie.split(";");

            for (String part : parts) {
                final okhttp3.Cookie cook = okhttp3.Cookie.e(request.h(), part.trim());

                if (cook != null) {
                    cookies.add(cook);
                }
            }

            configurator.setCookies(cookies);
        }

        // Redirects
        if (!followRedirects) {
            configurator.disableRedirects();
        }

        // Cached data
        if (cachedData == null && request != null) {
            cookie = request.h().l();

            cachedData = (byte[]) responseBodies.get(cookie + ':' + request.h().w());

            if (cachedData == null) {
                cachedData = (byte[]) responseBodies.get(cookie);
            }
        }

        // SSL is configured only when there are cached bytes or an explicit certificate list; when
        // certs is null, the stored certificates are used.
        if (cachedData != null || certs != null) {
            configurator.configureSsl(cachedData, certs == null ? certificates : certs);
        }

        return configurator.build();
    }

    HttpCookie getCookie(String name, String url, String path) {
        return cookieStore.getCookie(name, url, path);
    }

    List getCookies() {
        return cookieStore.listCookies();
    }

    /**
     * Finds a response header case-insensitively and joins its values with ', ', not the ',' used
     * by headersToMap. Returns null until a response has been recorded.
     */
    String getHeader(String name) {
        if (finalUrl != null && responseHeaders != null && name != null) {
            Set<Map.Entry> headers = responseHeaders.entrySet();

            for (Map.Entry header : headers) {
                if (header.getKey() != null && ((String) header.getKey()).equalsIgnoreCase(name)) {
                    StringBuilder value = new StringBuilder("");

                    for (String val : (List<String>) header.getValue()) {
                        if (value.length() > 0) {
                            value.append(", ");
                        }

                        value.append(val);
                    }

                    return value.toString();
                }
            }
        }

        return null;
    }

    Map getHeaders() {
        return responseHeaders;
    }

    Integer getStatusCode() {
        return statusCode;
    }

    /**
     * Builds the status line from the code alone, and returns null when no response has been
     * recorded.
     */
    String getStatusLine() {
        return statusCode != null ? "HTTP/1.1 " + statusCode + " OK" : null;
    }

    String getUrl() {
        return finalUrl;
    }

    /**
     * Captures the module charset at this moment, for the default Content-Type and for text
     * encoding.
     */
    Request buildRequest(final String method, final String url, final JSValue headers,
                         final JSValue data)
            throws Exception {
        return new RequestBuilder(method, url, headers, data, charset).build();
    }

    /**
     * Copies the status, headers and URL out of the response and then closes it, ignoring any
     * failure to close; only the copies outlive this call. A null response resets all three
     * fields.
     */
    void setResponse(Response response) {
        if (response != null) {
            statusCode = response.c();
            responseHeaders = response.j().k();
            finalUrl = response.w().h().toString();

            try {
                response.close();
            } catch (Throwable ignored) {
            }
        } else {
            statusCode = null;
            responseHeaders = null;
            finalUrl = null;
        }
    }
}
