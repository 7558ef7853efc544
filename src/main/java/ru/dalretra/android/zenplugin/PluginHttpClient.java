package ru.dalretra.android.zenplugin;

import android.webkit.WebResourceRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import kotlin.Triple;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSUint8Array;
import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ZenUtils;

/**
 * The HTTP client of one plugin run: builds requests from the plugin's JS values, keeps the cookies,
 * the client certificates by domain and the trusted server certificates, and remembers the last
 * response for getLastStatusCode and its kin.
 */
class PluginHttpClient {
    private final CookieStoreWrapper cookieStore = new CookieStoreWrapper();
    private final OkHttpClient client;
    private final Map<String, byte[]> clientPfx = new HashMap<>();
    private List<X509Certificate> trustedCertificates;
    private String defaultCharset = "utf-8";
    private String lastUrl;
    private Integer lastStatusCode;
    private String lastStatusString;
    private Map<String, List<String>> lastResponseHeaders;

    PluginHttpClient() {
        // Authentication challenges are not answered; each phase times out after 30 s.
        client = new OkHttpClient.Builder()
                .authenticator(Authenticator.NONE)
                .proxyAuthenticator(Authenticator.NONE)
                .cookieJar(new JavaNetCookieJar(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL)))
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    static Map<String, String> headersToMap(Headers headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String name : headers.names()) {
            map.put(name, String.join(", ", headers.values(name)));
        }
        return map;
    }

    static Request createGetRequest(String url) {
        return new Request.Builder().url(url).build();
    }

    static Request fromWebRequest(WebResourceRequest request) {
        Request.Builder builder = new Request.Builder().url(request.getUrl().toString());
        Map<String, String> headers = request.getRequestHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        String method = request.getMethod() != null ? request.getMethod().toUpperCase() : "GET";
        return builder.method(method, HttpMethod.requiresRequestBody(method) ? RequestBody.create(null, new byte[0]) : null).build();
    }

    /**
     * The method defaults to GET, or to POST when there is a body. Headers that are not a JS object are dropped, Accept-Encoding is
     * never forwarded, and a body without a Content-Type is sent as a form in the default charset.
     */
    Request buildRequest(String method, String url, JSValue headers, JSValue body) throws Exception {
        boolean hasBody = body != null && !body.isNull() && !body.isUndefined();
        String requestMethod = method != null ? method.toUpperCase() : (hasBody ? "POST" : "GET");
        Headers.Builder headersBuilder = new Headers.Builder();
        String contentType = null;
        if (headers != null && !headers.isNull() && !headers.isUndefined() && headers.isObject()) {
            JSObject jsHeaders = headers.toObject();
            for (String name : jsHeaders.propertyNames()) {
                String value = ZPCast.jsonGet(String.class, jsHeaders, name);
                if (name == null || value == null) {
                    throw new Exception("[NHE] Wrong header " + name);
                }
                String collapsedName = ZenUtils.collapseWhitespaces(name).toLowerCase();
                if (hasBody && collapsedName.equals("content-type")) {
                    contentType = value;
                }
                if (!collapsedName.equals("accept-encoding")) {
                    headersBuilder.add(name, value);
                }
            }
        }
        RequestBody requestBody = null;
        if (hasBody) {
            if (contentType == null) {
                contentType = "application/x-www-form-urlencoded; charset=" + defaultCharset;
                headersBuilder.add("Content-Type", contentType);
            }
            MediaType mediaType = MediaType.parse(contentType);
            byte[] data;
            try {
                if (body instanceof JSUint8Array) {
                    data = ((JSUint8Array) body).getBytes();
                } else {
                    String text;
                    if (ZPCast.isString(body)) {
                        text = body.toString();
                    } else if (contentType.toLowerCase().contains("json")) {
                        text = body.toJSON();
                    } else {
                        text = formEncode(body.toObject());
                    }
                    Charset charset = mediaType != null ? mediaType.charset(Charset.forName(defaultCharset)) : Charset.forName(defaultCharset);
                    data = text.getBytes(charset);
                }
            } catch (Exception e) {
                throw new Exception("[NDA] Wrong data object");
            }
            requestBody = RequestBody.create(mediaType, data);
        } else if (HttpMethod.requiresRequestBody(requestMethod)) {
            // OkHttp rejects POST and its kin without a body, so an empty one is sent.
            requestBody = RequestBody.create(null, new byte[0]);
        }
        try {
            return new Request.Builder().headers(headersBuilder.build()).method(requestMethod, requestBody).url(url).build();
        } catch (IllegalArgumentException e) {
            throw new Exception("[NUR] Wrong URL", e);
        }
    }

    private String formEncode(JSObject object) throws Exception {
        StringBuilder result = new StringBuilder();
        for (String name : object.propertyNames()) {
            String value = ZPCast.jsonGet(String.class, object, name);
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(name, defaultCharset)).append('=').append(value != null ? URLEncoder.encode(value, defaultCharset) : "");
        }
        return result.toString();
    }

    /**
     * A client for the request's host: redirects as asked, the given cookies instead of the stored
     * ones when there are any, and the client certificate given or set for the host.
     */
    OkHttpClient buildClient(Request request, boolean redirect, byte[] pfx, List<Cookie> cookies) {
        HttpClientConfigurator configurator = new HttpClientConfigurator(client);
        if (!redirect) {
            configurator.disableRedirects();
        }
        if (cookies != null) {
            configurator.setCookies(cookies);
        }
        byte[] keystore = pfx != null ? pfx : clientPfx.get(request.url().host());
        configurator.setTlsCertificates(keystore, trustedCertificates != null ? new ArrayList<>(trustedCertificates) : null);
        return configurator.getBuiltClient();
    }

    private Response execute(Request request, boolean redirect, byte[] pfx) throws Exception {
        try {
            return buildClient(request, redirect, pfx, null).newCall(request).execute();
        } catch (Exception e) {
            throw toPluginError(e);
        }
    }

    private static Exception toPluginError(Exception e) {
        if (e instanceof MalformedURLException) {
            return new Exception("[NUR] Wrong URL", e);
        } else if (e instanceof SocketTimeoutException) {
            return new Exception("[NTI] Request timed out", e);
        } else if (e instanceof SSLException) {
            return new Exception("[NCE] Wrong server certificate", e);
        } else if (e instanceof IOException) {
            return new Exception("[NER] Connection error", e);
        }
        return e;
    }

    byte[] executeForBytes(Request request, boolean redirect, byte[] pfx) throws Exception {
        try (Response response = execute(request, redirect, pfx)) {
            setLastResponse(response);
            return response.body() != null ? response.body().bytes() : null;
        }
    }

    String executeForString(Request request, boolean redirect, byte[] pfx) throws Exception {
        try (Response response = execute(request, redirect, pfx)) {
            setLastResponse(response);
            return readString(response);
        }
    }

    /**
     * The body is decoded with the charset of its content type, else the default charset.
     */
    private String readString(Response response) throws IOException {
        if (response.body() == null) {
            return null;
        }
        byte[] bytes = response.body().bytes();
        MediaType mediaType = response.body().contentType();
        Charset charset = mediaType != null ? mediaType.charset(Charset.forName(defaultCharset)) : Charset.forName(defaultCharset);
        return new String(bytes, charset);
    }

    /**
     * Runs the request off the caller's thread; the callback gets a Triple of (error, response,
     * content), the content being bytes when binaryResponse is set and a string otherwise.
     */
    void executeAsync(Request request, boolean binaryResponse, boolean redirect, byte[] pfx, QueuedCallback callback) {
        buildClient(request, redirect, pfx, null).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(new Triple<Object, Object, Object>(toPluginError(e), null, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object content;
                Exception error = null;
                try {
                    content = binaryResponse ? (response.body() != null ? response.body().bytes() : null) : readString(response);
                } catch (IOException e) {
                    content = null;
                    error = toPluginError(e);
                } finally {
                    response.close();
                }
                callback.onResult(new Triple<Object, Object, Object>(error, response, content));
            }
        });
    }

    void setLastResponse(Response response) {
        if (response == null) {
            lastUrl = null;
            lastStatusCode = null;
            lastStatusString = null;
            lastResponseHeaders = null;
            return;
        }
        ResponseData data = ResponseMapper.map(response.newBuilder().body(null).build());
        lastUrl = data.getUrl();
        lastStatusCode = data.getStatusCode();
        lastStatusString = data.getProtocol() + " " + data.getStatusCode() + (data.getStatusText() != null && !data.getStatusText().isEmpty() ? " " + data.getStatusText() : "");
        lastResponseHeaders = data.getHeaders();
    }

    JSObject requestToJs(Request request, JSContext context) {
        JSObject object = new JSObject(context);
        JSObject headers = new JSObject(context);
        for (Map.Entry<String, String> header : headersToMap(request.headers()).entrySet()) {
            headers.property(header.getKey(), header.getValue());
        }
        object.property("url", request.url().toString());
        object.property("method", request.method());
        object.property("headers", headers);
        headers.close();
        return object;
    }

    Map<String, List<String>> getResponseHeaders() {
        return lastResponseHeaders;
    }

    String getLastUrl() {
        return lastUrl;
    }

    Integer getLastStatusCode() {
        return lastStatusCode;
    }

    String getLastStatusString() {
        return lastStatusString;
    }

    /**
     * Header names are matched case-insensitively; repeated values are joined with ", ".
     */
    String getLastResponseHeader(String name) {
        if (lastResponseHeaders == null || name == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : lastResponseHeaders.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return String.join(", ", entry.getValue());
            }
        }
        return null;
    }

    List<HttpCookie> getCookies() {
        return cookieStore.getCookieList();
    }

    HttpCookie getCookie(String name, String domain, String path) {
        return cookieStore.findCookieOrNull(name, domain, path);
    }

    void setCookie(String domain, String name, String value, String path, Boolean secure, Date expires) {
        cookieStore.setCookie(domain, name, value, path, secure, expires);
    }

    void setClientPfx(byte[] pfx, String domain) {
        if (pfx == null) {
            clientPfx.remove(domain);
        } else {
            clientPfx.put(domain, pfx);
        }
    }

    void setDefaultCharset(String charset) {
        defaultCharset = charset == null || charset.isEmpty() ? "utf-8" : charset;
    }

    void trustCertificates(List<String> certificates) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<X509Certificate> result = new ArrayList<>();
        for (String pem : certificates) {
            result.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))));
        }
        trustedCertificates = result;
    }
}
