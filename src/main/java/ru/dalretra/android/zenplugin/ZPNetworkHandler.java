/*
 * Runs HTTP requests for plugins through one OkHttp client, with a cookie jar shared by requests
 * and by getCookie and setCookie. request builds the call with RequestBuilder, executes it
 * synchronously, records that call's URL, status and headers, and returns the body as text. I/O
 * failures become exceptions whose messages start with a bracketed code. The recorded state is
 * cleared at the start of each call, so the getLast accessors describe only the latest request.
 */
package ru.dalretra.android.zenplugin;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.support.ZenUtils;

/**
 * Class for network requests handling
 */
class ZPNetworkHandler {
    private String  mDefaultCharset = "utf-8";
    private String  mLastUrl;
    private Integer mLastStatusCode;
    private Map<String, List<String>> mLastResponseHeaders;
    /**
     * Wraps the custom CookieStore below. ACCEPT_ORIGINAL_SERVER accepts a cookie only for the
     * host that sent it.
     */
    private final CookieManager mCookiesManager;
    private final OkHttpClient mClient;

    ZPNetworkHandler() {
        mCookiesManager = new CookieManager(new CookieStore(),
                CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // Authenticator.NONE returns 401 and 407 answers as they are, with no retry. Redirects are
        // followed, including between http and https. Connect, write and read each time out after
        // 30 seconds.
        mClient = new OkHttpClient.Builder()
                .authenticator(Authenticator.NONE)
                .proxyAuthenticator(Authenticator.NONE)
                .cookieJar(new JavaNetCookieJar(mCookiesManager))
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Method, headers and data follow RequestBuilder's defaults. Returns the body text, or null
     * for an empty body.
     */
    @Nullable String request(String method, String url, JSValue headers, JSValue data) throws Exception {
        mLastUrl = null;
        mLastStatusCode = null;
        mLastResponseHeaders = null;
        Response response = null;

        try {
            RequestBuilder rb = new RequestBuilder(method, url, headers, data, mDefaultCharset);
            Request request = rb.getRequest();
            response = mClient.newCall(request).execute();
            mLastStatusCode = response.code();
            mLastResponseHeaders = response.headers().toMultimap();
            // Records the URL this request was built with, not any redirect target.
            mLastUrl = request.url().toString();
            return parseResponse(response);

        } catch (MalformedURLException mue) {

            // The narrower IOException subclasses are caught before IOException itself; otherwise
            // every one of them would report as a connection error.
            throw new Exception("[NUR] Wrong URL", mue);

        } catch (SocketTimeoutException ste) {

            throw new Exception("[NTI] Request timed out", ste);

        } catch (SSLException ssle) {

            throw new Exception("[NCE] Wrong server certificate", ssle);

        } catch (IOException ie) {

            throw new Exception("[NER] Connection error", ie);

        } finally {

            // Releases the response and its connection whether or not reading succeeded.
            Util.closeQuietly(response);

        }
    }

    /**
     * Decodes with the charset named in Content-Type, or else the default charset, and joins lines
     * with "\n": "a\r\nb\n" becomes "a\nb", and an empty body gives null.
     */
    @Nullable private String parseResponse(Response response) throws Exception {
        String result = null;
        BufferedReader reader = null;
        try {
            String inputCharset = getCharsetFromHeader(response.header("content-type"));
            reader = new BufferedReader(new InputStreamReader(response.body().byteStream(),
                    inputCharset == null ? mDefaultCharset : inputCharset));

            String inputLine;
            while ((inputLine = reader.readLine()) != null)
                if (result == null)
                    result = inputLine;
                else
                    result += "\n" + inputLine;
            reader.close();
        } finally {
            Util.closeQuietly(reader);
        }

        return result;
    }

    /**
     * Returns the text after "charset=" up to the next semicolon, keeping the header's own case.
     * "text/html; charset=UTF-8" gives "UTF-8", and "text/plain; charset=koi8-r; x=y" gives
     * "koi8-r". A missing header, a missing charset parameter, or a value shorter than two
     * characters gives null.
     */
    @Nullable private static String getCharsetFromHeader(String contentType) {
        String result = null;

        if (contentType != null) {
            String lowerCasedContentType = contentType.toLowerCase();
            String charsetTag = "charset=";
            int charsetIndex = lowerCasedContentType.indexOf(charsetTag);

            if (charsetIndex >= 0) {
                charsetIndex += charsetTag.length();
            }

            if (charsetIndex >= 0 && charsetIndex < contentType.length() - 1) {
                int semicolonIndex = lowerCasedContentType.indexOf(";", charsetIndex);

                if (semicolonIndex >= 0) {
                    result = contentType.substring(charsetIndex, semicolonIndex);
                } else {
                    result = contentType.substring(charsetIndex);
                }
            }
        }

        return result;
    }

    void setDefaultCharset(String defaultCharset) {
        mDefaultCharset = defaultCharset == null || defaultCharset.length() <= 0 ? "utf-8" : defaultCharset;
    }

    String getLastUrl() {
        return mLastUrl;
    }
    Integer getLastStatusCode() {
        return mLastStatusCode;
    }
    @Nullable String getLastStatusString() {
        // Builds a status line from the recorded code, so 200 gives "HTTP/1.1 200 OK"; returns
        // null when no response was recorded.
        return mLastStatusCode != null ? "HTTP/1.1 " + mLastStatusCode + " OK" : null;
    }
    /**
     * Matches the header name ignoring case and joins repeated values with ", ", so two values a
     * and b give "a, b". Returns null before any response or when the header is absent.
     */
    @Nullable String getLastResponseHeader(String header) {
        if (mLastUrl == null || mLastResponseHeaders == null || header == null)
            return null;
        for (Map.Entry<String, List<String>> entry : mLastResponseHeaders.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(header)) {
                StringBuilder result = new StringBuilder("");
                for (String item : entry.getValue()) {
                    if (result.length() > 0) result.append(", ");
                    result.append(item);
                }
                return result.toString();
            }
        }
        return null;
    }
    Map<String, List<String>> getLastResponseHeaders() {
        return mLastResponseHeaders;
    }

    List<HttpCookie> getCookies() {
        return mCookiesManager.getCookieStore().getCookies();
    }

    /**
     * Returns the first stored cookie with this name; a null domain or path matches any.
     */
    @Nullable HttpCookie getCookie(String name, String domain, String path) {
        for (HttpCookie cookie : getCookies())
            if (name.equals(cookie.getName()) &&
                    (domain == null || domain.equals(cookie.getDomain())) &&
                    (path == null || path.equals(cookie.getPath())))
                return cookie;
        return null;
    }

    /**
     * The domain string serves both as the store URI and as the cookie domain. A null value
     * deletes an existing cookie with the same name, domain and path. The path defaults to "/". An
     * expiry becomes a max age in whole seconds from now, clamped at 0: 90.5 s ahead gives 90 and
     * a past time gives 0. Without an expiry, HttpCookie's default of -1 (a session cookie) stays.
     */
    void setCookie(String domain, String name, String value, String path, Boolean secure, Date expires) {
        URI domainUri = URI.create(domain);
        if (value == null) {
            HttpCookie existingCookie = getCookie(name, domain, path);
            if (existingCookie != null) {
                mCookiesManager.getCookieStore().remove(domainUri, existingCookie);
                return;
            }
        }
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path != null ? path : "/");
        if (secure != null) cookie.setSecure(secure);
        if (expires != null)
            cookie.setMaxAge(Math.max(0, (expires.getTime() - System.currentTimeMillis()) / 1000));
        mCookiesManager.getCookieStore().add(domainUri, cookie);
    }

    /**
     * Turns the JS-side method, URL, headers and data into an OkHttp Request; parseHeaders records
     * contentType for parseBody to use.
     */
    private static class RequestBuilder {
        final String method;
        final String url;

        @Nullable final JSValue headers;
        @Nullable final JSValue data;

        String contentType = null;
        String charset = null;

        RequestBuilder(String method, String url, @Nullable JSValue headers, @Nullable JSValue data, String defaultCharset) {
            // The method defaults to GET, or to POST when there is data; headers that are not a JS
            // object, and null or undefined data, are dropped.
            this.method = method != null ? method.toUpperCase()
                    : data == null || data.isNull() || data.isUndefined() ? "GET" : "POST";
            this.url = url;
            this.charset = defaultCharset != null ? defaultCharset : "utf-8";
            this.headers = headers != null && headers.isObject() ? headers : null;
            this.data = (data != null && !data.isNull() && !data.isUndefined()) ? data : null;
        }

        @VisibleForTesting Headers parseHeaders() throws Exception {
            Headers.Builder headersBuilder = new Headers.Builder();

            JSObject jsHeaders;
            if (headers != null)
                jsHeaders = headers.toObject();
            else jsHeaders = null;

            if (jsHeaders != null) {
                for (String name : jsHeaders.propertyNames()) {
                    String collapsedHeaderName = ZenUtils.collapseWhitespaces(name).toLowerCase();
                    String value = ZPCast.jsonGet(String.class, jsHeaders, name);
                    if (name != null && value != null) {
                        // Content-Type is remembered only when a body will be sent, because it
                        // decides how parseBody encodes the data.
                        if (data != null && collapsedHeaderName.equals("content-type")) {

                            contentType = value;

                        }
                        // Accept-Encoding is dropped so OkHttp adds its own header and
                        // decompresses gzip responses transparently, which it does only when the
                        // caller set no such header.
                        if (!collapsedHeaderName.equals("accept-encoding"))
                            headersBuilder.add(name, value);
                    } else {

                        // A header whose value is null or undefined aborts the whole request.
                        throw new Exception("[NHE] Wrong header " + name);

                    }
                }
            }

            if (contentType == null && data != null) {

                // With data but no Content-Type, form encoding in the builder's charset is used,
                // for example "application/x-www-form-urlencoded; charset=utf-8".
                contentType = "application/x-www-form-urlencoded; charset=" + charset;
                headersBuilder.add("Content-Type", contentType);

            }

            return headersBuilder.build();
        }

        /**
         * Strings are sent verbatim. Other data is serialized as JSON when the content type
         * mentions json, and URL-encoded otherwise. Bytes use the content type's own charset,
         * falling back to the builder's. Conversion failures become NDA exceptions.
         */
        @Nullable @VisibleForTesting RequestBody parseBody() throws Exception {
            RequestBody body = null;

            if (data != null) {
                String dataValue;
                try {
                    if (ZPCast.isString(data))
                        dataValue = data.toString();
                    else if (contentType.toLowerCase().contains("json"))
                        dataValue = data.toJSON();
                    else
                        dataValue = ZenUtils.urlEncode(data);
                }  catch (Exception e) {
                    throw new Exception("[NDA] Wrong data object");
                }

                final MediaType mediaType = MediaType.parse(contentType);
                body = RequestBody.create(mediaType, dataValue.getBytes(mediaType.charset(Charset.forName(charset))));
            } else if ("POST".equalsIgnoreCase(this.method) || "PUT".equalsIgnoreCase(this.method)
                    || "PATCH".equalsIgnoreCase(this.method)) {

                // OkHttp rejects POST, PUT and PATCH without a body, so an empty one is sent.
                body = RequestBody.create(null, new byte[]{});

            }
            return body;
        }

        Request getRequest() throws Exception {

            // Headers are parsed before the body because parseBody reads the contentType that
            // parseHeaders sets.
            Headers headers = parseHeaders();
            RequestBody body = parseBody();
            return new Request.Builder()
                    .headers(headers)
                    .method(method, body)
                    .url(url)
                    .build();
        }
    }

    /**
     * Stores cookies in the JDK's in-memory store, with two added rules. A new cookie replaces any
     * stored one with the same name, domain and path under any URI, and lookups by URI are
     * filtered by path.
     */
    private static class CookieStore implements java.net.CookieStore {
        private final java.net.CookieStore mDelegate;

        CookieStore() {
            mDelegate = new CookieManager().getCookieStore();
        }

        @Override
        public void add(URI uri, HttpCookie cookie) {
            // Scans every registered URI, so the cookie is kept once whichever URI it was first
            // stored under.
            List<URI> uris = mDelegate.getURIs();
            for(URI registeredUri : uris) {
                List<HttpCookie> cookies = mDelegate.get(registeredUri);
                for (HttpCookie currentCookie: cookies){
                    if(currentCookie.getName().equals(cookie.getName()) &&
                            currentCookie.getDomain().equals(cookie.getDomain()) &&
                            currentCookie.getPath().equals(cookie.getPath())){
                        mDelegate.remove(registeredUri, currentCookie);
                    }
                }
            }
            mDelegate.add(uri, cookie);
        }

        @Override
        public List<HttpCookie> get(URI uri) {
            return filterCookie(uri, mDelegate.get(uri));
        }

        /**
         * Keeps cookies whose path is a prefix of the URI path and, for each name, only the one
         * with the longest path. For "/api/v1", "sid" at "/" and "sid" at "/api" both match, and
         * the one at "/api" is returned.
         */
        private List<HttpCookie> filterCookie(URI uri, List<HttpCookie> cookies) {
            ArrayList<HttpCookie> result = new ArrayList<>();
            for (HttpCookie cookie : cookies) {
                if(uri.getPath().contains(cookie.getPath()) && uri.getPath().indexOf(cookie.getPath()) == 0) {
                    HttpCookie currentCookie = getCookieByName(cookie.getName(), result);
                    if(currentCookie != null) {
                        // keep the cookie with the most specific path
                        if(currentCookie.getPath().length() < cookie.getPath().length()) {
                            result.remove(currentCookie);
                            result.add(cookie);
                        }
                    } else {
                        result.add(cookie);
                    }
                }
            }
            return result;
        }

        @Nullable private HttpCookie getCookieByName(String name, List<HttpCookie> cookies) {
            if (name == null || cookies == null) return null;
            for (HttpCookie cookie : cookies) {
                if (name.equals(cookie.getName()))
                    return cookie;
            }
            return null;
        }

        @Override
        public List<HttpCookie> getCookies() {
            return mDelegate.getCookies();
        }

        @Override
        public List<URI> getURIs() {
            return mDelegate.getURIs();
        }

        @Override
        public boolean remove(URI uri, HttpCookie cookie) {
            return mDelegate.remove(uri, cookie);
        }

        @Override
        public boolean removeAll() {
            return mDelegate.removeAll();
        }
    }
}
