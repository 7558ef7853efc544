/*
 * A web view request interceptor that always answers LOAD, whatever URL, interceptor and callback
 * arguments it is given.
 */
package ru.dalretra.mobile.domain.plugin

import io.ktor.http.Url
import unnamed.BalanceCorrectionTypeCallback
import unnamed.RequestInterceptor

internal class PluginApiOpenWebViewClosure1x1x2 :
    suspend (Url, RequestInterceptor, BalanceCorrectionTypeCallback) -> PluginApi.WebViewRequestInterceptMode {
    override suspend fun invoke(
        url: Url, request: RequestInterceptor, callback: BalanceCorrectionTypeCallback
    ): PluginApi.WebViewRequestInterceptMode =
        PluginApi.WebViewRequestInterceptMode.LOAD
}
