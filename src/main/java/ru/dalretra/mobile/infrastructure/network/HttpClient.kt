/*
 * Turns the callback-based makeRequest into a suspending call that waits for either callback,
 * bounded by one overall timeout.
 */
package ru.dalretra.mobile.infrastructure.network

import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun RequestExecutor.request(url: String,
                                    block: HttpRequestBuilder.() -> Unit): HttpResponse {
    // The URL is set before the block runs, so the block can change it.
    val requestData = HttpRequestBuilder().also { it.setUrl(url) }.apply(block).build()
    val socketTimeout = requestData.socketTimeout ?: 30000L
    val connectTimeout = requestData.connectTimeout ?: 30000L
    // With neither timeout set, the limit is 30000 + 30000 = 60000 ms; passing it makes
    // withTimeout throw.
    val timeout = socketTimeout + connectTimeout
    return withTimeout(timeout) {
        suspendCancellableCoroutine {
            // Failure resumes with a generic Exception carrying only a fixed message.
            this@request.makeRequest(requestData,
                { response -> it.resume(HttpResponse(response)) },
                { it.resumeWithException(Exception("network error")) }
            )
        }
    }
}
