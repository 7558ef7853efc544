package ru.dalretra.mobile.domain.plugin

import app.dalretra.jsbridge.awaitValue
import app.dalretra.plugin.network.SuspendCallback
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.async
import unnamed.JsContext
import unnamed.JsFunction
import unnamed.JsScope
import unnamed.WebViewCookieJar
import unnamed.createFunction
import unnamed.createObject

/**
 * Calls the plugin's configure function once, passing it an object with a "cookieJar"
 * that exposes getCookieString and setCookie, and waits for its result.
 * Errors are reported to the owner's scope; errors from awaiting are ignored.
 *
 * @param owner instance that requested
 * @param isClosed flag indicating whether the parent was closed
 * @param jsContext parent JavaScript context
 * @param configure plugin function to call; cleared after it has been taken
 */
internal class PluginApiOpenWebViewClosure1x1x1(
    private val owner: PluginApi,
    private val isClosed: AtomicReference<Boolean?>,
    private val jsContext: JsContext,
    private val configure: AtomicReference<JsFunction?>,
) : suspend (WebViewCookieJar) -> Unit {
    override suspend fun invoke(cookieJar: WebViewCookieJar) {
        val deferred = owner.scope.async {
            // If the parent was closed already, configure is never called.
            if (isClosed.get() == true)
                return@async
            try {
                JsScope(jsContext).use { webView ->
                    val configure = this@PluginApiOpenWebViewClosure1x1x1.configure.get() ?: return@use
                    this@PluginApiOpenWebViewClosure1x1x1.configure.set(null)
                    webView.bind(configure)
                    val data = createObject(webView)
                    val cookies = createObject(webView)
                    // getCookieString and setCookie are wrapped as suspend callbacks so the script
                    // can call the cookie jar from JavaScript.
                    cookies.put(
                        "getCookieString",
                        createFunction(webView, SuspendCallback(cookieJar::getCookieString, 0))
                    )
                    cookies.put(
                        "setCookie",
                        createFunction(webView, SuspendCallback(cookieJar::setCookie, 1))
                    )
                    data.put("cookieJar", cookies)
                    // The call may return a promise; awaitValue waits for it while the scope is
                    // still open.
                    val result = webView.call(configure, data)
                    awaitValue(result, webView)
                }
            } catch (e: Exception) {
                // Errors from configure go to the owner's scope handler rather than to the caller.
                owner.scope.handleError(e)
            }
        }
        // Waiting keeps the caller suspended until configure finishes; its failures were already
        // reported above.
        try {
            deferred.await()
        } catch (e: Exception) {
            // Ошибка ожидания игнорируется.
        }
    }
}
