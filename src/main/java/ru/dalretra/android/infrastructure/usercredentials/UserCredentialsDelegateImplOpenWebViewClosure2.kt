/*
 * Intercepts web view requests. A URL beginning with the callback prefix is reported to the
 * callback as a success carrying its full string, and the request is blocked. Any other URL is
 * left to load normally.
 */
package ru.dalretra.android.infrastructure.usercredentials

import io.ktor.http.Url
import ru.dalretra.mobile.domain.plugin.PluginApi
import unnamed.RequestDetails

internal class UserCredentialsDelegateImplOpenWebViewClosure2(
    private val delegate: UserCredentialsDelegateImpl
) : suspend (Url, RequestDetails, (Result<String>) -> Unit) -> PluginApi.WebViewRequestInterceptMode {
    override suspend fun invoke(
        url: Url,
        request: RequestDetails,
        callback: (Result<String>) -> Unit
    ): PluginApi.WebViewRequestInterceptMode {
        // indexOf returning 0 means the prefix sits at the very start, so a URL that contains the
        // prefix only later, such as in a query, still loads.
        val urlString = url.toString()
        // A request to the callback address is handed back as the result instead of being loaded.
        if (urlString.indexOf("http://android.budget.example/") == 0) {
            callback(Result.success(url.toString()))
            return PluginApi.WebViewRequestInterceptMode.BLOCK
        }
        return PluginApi.WebViewRequestInterceptMode.LOAD
    }
}
