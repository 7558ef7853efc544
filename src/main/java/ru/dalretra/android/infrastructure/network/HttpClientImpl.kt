/*
 * Runs HttpRequest values on OkHttp and reports either a response or a transport failure through
 * callbacks. makeRequest moves to the IO dispatcher, picks a client for the request's timeouts,
 * builds the OkHttp request and enqueues it. The response body is read as a string and the headers
 * are copied into a map before onSuccess runs. A shared client with default timeouts is reused
 * unless the request asks for different ones. Requests to a resolved service host carry a Bearer
 * token from the session storage.
 */
package ru.dalretra.android.infrastructure.network

import java.io.IOException
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Authenticator
import okhttp3.ConnectionSpec
import okhttp3.Headers.Companion.toHeaders
import ru.dalretra.android.controlaouth.DalreTraAPI
import ru.dalretra.mobile.infrastructure.network.HttpRequest
import ru.dalretra.mobile.infrastructure.network.HttpResponseData
import ru.dalretra.mobile.infrastructure.network.RequestExecutor
import app.session.SessionStorage

class HttpClientImpl : RequestExecutor {
    /**
     * 90000 ms, which is 90 s, is the default connect and read timeout and the baseline that
     * getClientFor compares against.
     */
    private val defaultTimeout = 90000L

    companion object {
        @JvmStatic
        fun isDalreTraRequest(url: String?): Boolean {
            if (url == null) return false
            // Both sides are lowercased with the ROOT locale, so the match ignores case whatever
            // the device locale is.
            val u = url.lowercase(Locale.ROOT)
            // a service host: the api or web host the resolver chose, once it is resolved
            val hosts = NetworkHosts.hostResolver.run { listOf(apiBaseUrl, webBaseUrl) }
            // Unresolved hosts are skipped without forcing resolution. A URL matches only if a
            // base URL followed by "/" is its prefix, so a host that merely shares the prefix does
            // not match.
            return hosts.any { it.isInitialized() && u.startsWith(it.value.lowercase(Locale.ROOT) + "/") }
        }
    }
    
    /**
     * Used as the default request (call) timeout; at zero OkHttp applies no call timeout.
     */
    private var readTimeout = 0L
    /**
     * Shared client: 90 s connect, read and write timeouts and no call timeout.
     */
    private var client = buildClient(
        socketTimeout = null,
        connectTimeout = null,
        requestTimeout = null,
    )

    override fun makeRequest(
        request: HttpRequest,
        onSuccess: (HttpResponseData) -> Unit,
        onFailure: () -> Unit
    ) {
        // enqueue runs the call on OkHttp's own threads, so both callbacks fire there and not on
        // the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            val client = getClientFor(
                socketTimeout = request.socketTimeout,
                connectTimeout = request.connectTimeout,
                requestTimeout = request.requestTimeout,
            )

            client.newCall(buildOkRequest(request))
                .enqueue(object : Callback {
                    // Every IOException, timeouts included, reaches onFailure without details.
                    override fun onFailure(call: Call, e: IOException) {
                        onFailure.invoke()
                    }

                    // Every HTTP status, 4xx and 5xx included, reaches onSuccess. A body that
                    // fails to read is passed as null.
                    override fun onResponse(call: Call, response: Response) {
                        val responseBody = try {
                            response.body?.string()
                        } catch (e: Exception) {
                            null
                        }
                        val headers = LinkedHashMap<String, String>()
                        for (name in response.headers.names()) {
                            // header(name) returns the last value, so a repeated header keeps only
                            // one value.
                            val value = response.header(name)
                            if (value != null) {
                                headers[name] = value
                            }
                        }

                        val responseData = HttpResponseData(
                            statusCode = response.code,
                            headers = headers,
                            body = responseBody,
                        )

                        onSuccess(responseData)
                    }
                })
        }
    }

    private fun buildOkRequest(request: HttpRequest): Request {
        // GET and HEAD never get a body; any other method that has a body sends it as JSON.
        val rb: RequestBody? = when {
            // A method that requires a body must carry one, so a missing one is sent as an empty
            // body with no content type.
            request.method != "GET" && request.method != "HEAD" && request.body != null -> RequestBody.create(
                DalreTraAPI.jsonMediaType,
                request.body!!
            )
            // Example: a POST without a body sends an empty body, while a DELETE without a body
            // sends none.
            request.method in listOf("POST", "PUT", "PATCH", "PROPPATCH", "REPORT") && request.body == null -> RequestBody.create(null, "")
            else -> null
        }

        return Request.Builder()
            .url(request.url)
            .method(request.method, rb)
            .apply {
                // The caller's headers go first, so the header calls below replace any
                // Authorization or User-Agent the caller set.
                headers(request.headers.toHeaders())
                if (isDalreTraRequest(request.url) && getAuthToken() != null) {
                    header("Authorization", "Bearer ${getAuthToken()}")
                }
                header("User-Agent", "BudgetApp/a7.4.0-880-GP")
            }
            .build()
    }

    private fun buildClient(
        socketTimeout: Long?,
        connectTimeout: Long?,
        requestTimeout: Long?,
    ): OkHttpClient = OkHttpClient.Builder()
        .authenticator(Authenticator.NONE)
        .proxyAuthenticator(Authenticator.NONE)
        .followRedirects(false)
        .retryOnConnectionFailure(false)
        .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
        .connectTimeout(connectTimeout ?: defaultTimeout, TimeUnit.MILLISECONDS)
        .callTimeout(requestTimeout ?: readTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(socketTimeout ?: defaultTimeout, TimeUnit.MILLISECONDS)
        .writeTimeout(90, TimeUnit.SECONDS)
        .build()

    /**
     * Read on every use, so a token changed in the session storage applies to the next request.
     */
    private fun getAuthToken() = SessionStorage.getAccessToken()

    /**
     * Example: all null or socket 90000 uses the shared client, and so does a request timeout of
     * 0, which equals readTimeout. A socket timeout of 30000 or a request timeout of 5000 builds a
     * new client, and the values left unset fall back to the defaults.
     */
    private fun getClientFor(
        socketTimeout: Long?,
        connectTimeout: Long?,
        requestTimeout: Long?,
    ): OkHttpClient = if ((socketTimeout != null && socketTimeout != defaultTimeout)
        || (connectTimeout != null && connectTimeout != defaultTimeout)
    )
        buildClient(socketTimeout, connectTimeout, requestTimeout)
    else if (requestTimeout == null || requestTimeout == readTimeout)
        client
    else
        buildClient(socketTimeout, connectTimeout, requestTimeout)
}
