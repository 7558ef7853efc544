/*
 * Suspending closure that asks the client's loader to load the URL with the optional headers,
 * passing a LoaderCallback built from the client and 25.
 */
package ru.dalretra.android.zenplugin

import io.ktor.http.Url
import kotlinx.coroutines.CoroutineScope
import unnamed.LoaderCallback
import unnamed.RequestHeaders

internal class PluginApiWebViewClientShouldOverrideUrlLoadingResClosure(
    private val client: PluginApiWebViewClient,
    private val url: Url,
    private val headers: RequestHeaders?,
) : suspend (CoroutineScope) -> Any? {

    /**
     * The loader's result is returned as is, typed Any?.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        client.loader.load(url, headers, LoaderCallback(client, 25))
}
