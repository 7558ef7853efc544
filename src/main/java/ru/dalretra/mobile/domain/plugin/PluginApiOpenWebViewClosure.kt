/*
 * Opens a web view for a plugin and suspends the caller until the WebViewCallback built here
 * resumes the continuation. The configure handler, the request interceptor and that callback all
 * receive the same atomic references (isClosed, error, value, callback, configure), which is how
 * they coordinate closing and the final result. When a JS intercept function is given, each web
 * view request is passed to it on the plugin scope as an object with url, method, headers and a
 * close function. The status of its response decides whether the request loads, opens as a deep
 * link or is blocked.
 */
package ru.dalretra.mobile.domain.plugin

import app.dalretra.jsbridge.awaitResult
import io.ktor.http.Url
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.dalretra.mobile.domain.plugin.PluginApi.WebViewRequestInterceptMode
import unnamed.JsCallableAdapter
import unnamed.JsContext
import unnamed.JsFunction
import unnamed.JsScope
import unnamed.JsValue
import unnamed.PluginLog
import unnamed.PluginUi
import unnamed.WebViewCloseHandler
import unnamed.WebViewHeaders
import unnamed.callFunction
import unnamed.isRedirect
import unnamed.newFunction
import unnamed.newHeaders
import unnamed.newObject
import unnamed.newString
import unnamed.statusCode

internal class PluginApiOpenWebViewClosure(
    private val ui: PluginUi,
    private val url: Url,
    private val headers: WebViewHeaders,
    private val intercept: JsFunction?,
    private val pluginApi: PluginApi,
    private val isClosed: AtomicReference<Boolean?>,
    private val jsContext: JsContext,
    private val configure: AtomicReference<JsFunction?>,
    private val error: AtomicReference<JsValue?>,
    private val value: AtomicReference<JsValue?>,
    private val callback: AtomicReference<JsFunction?>,
) : suspend (CoroutineScope) -> Unit? {
    /**
     * Returns Unit once the continuation is resumed and null if opening or waiting throws;
     * cancellation also surfaces as an exception here, so a cancelled open returns null too.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        try {
            suspendCancellableCoroutine<Unit> { cont ->
                ui.openWebView(
                    url,
                    headers,
                    PluginApiOpenWebViewClosure1x1x1(pluginApi, isClosed, jsContext, configure),
                    if (intercept == null) {
                        PluginApiOpenWebViewClosure1x1x2()
                    } else {
                        { requestUrl: Url, requestHeaders: WebViewHeaders, close ->
                            val deferred = pluginApi.pluginScope.async {
                                // After the view is marked closed, later requests are blocked
                                // without entering JS at all.
                                if (isClosed.get() == true) {
                                    return@async WebViewRequestInterceptMode.BLOCK
                                }
                                try {
                                    // use closes the JsScope after the decision, so the JS values
                                    // created for this request live only for one interception.
                                    JsScope(jsContext).use { jsScope ->
                                        val request = jsScope.newObject()
                                        request.setProperty("url", jsScope.newString(requestUrl.toString()))
                                        // The method is always reported as GET, whatever request
                                        // the web view actually made.
                                        request.setProperty("method", jsScope.newString("GET"))
                                        request.setProperty(
                                            "headers",
                                            jsScope.newHeaders(requestHeaders, pluginApi.jsConverter),
                                        )
                                        // The close function handed to the script gets the same
                                        // isClosed, error and value references that
                                        // WebViewCallback later reads, plus the web view's own
                                        // close action.
                                        val closeHandler = WebViewCloseHandler(isClosed, error, value, close, 1)
                                        // Waits for the script's result inside the same scope
                                        // before inspecting its status.
                                        val response = jsScope.callFunction(
                                            intercept,
                                            request,
                                            jsScope.newFunction(JsCallableAdapter(5, closeHandler)),
                                        ).awaitResult(jsScope)
                                        // 0 or a redirect loads the request, 2 opens it as a deep link
                                        if (response.statusCode == 0 || response.isRedirect) {
                                            WebViewRequestInterceptMode.LOAD
                                        } else if (response.statusCode == 2) {
                                            WebViewRequestInterceptMode.OPEN_AS_DEEP_LINK
                                        } else {
                                            // Any other non-redirect status, for example 200 or
                                            // 404, blocks the request.
                                            WebViewRequestInterceptMode.BLOCK
                                        }
                                    }
                                } catch (e: Exception) {
                                    // A failing script is reported through the plugin scope, and
                                    // the request is blocked instead of loaded.
                                    pluginApi.pluginScope.reportError(e)
                                    WebViewRequestInterceptMode.BLOCK
                                }
                            }
                            try {
                                // The suspend lambda waits on the deferred, so the web view gets a
                                // mode only after the JS decision finishes.
                                deferred.await()
                            } catch (e: Exception) {
                                // If the await itself throws, for example because the plugin scope
                                // was cancelled, the request is blocked.
                                WebViewRequestInterceptMode.BLOCK
                            }
                        }
                    },
                    WebViewCallback(pluginApi, isClosed, jsContext, cont, callback, error, value),
                )
            }
        } catch (e: Exception) {
            PluginLog.error("[INU] Could not open web view", e)
            // Null is how callers tell a failed open apart from a normal close, which returns
            // Unit.
            return null
        }
        return Unit
    }
}
