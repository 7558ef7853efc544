/*
 * Sends a GET to the host's /health/host/ path over HTTPS and returns the response body as a
 * String. The given timeout is used as this request's timeout.
 */
package ru.dalretra.mobile.domain.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope

internal class HostResolverIsHostAvailableBodyClosure2x1(
    private val httpClient: HttpClient,
    private val host: String,
    private val timeout: Long,
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        return httpClient.get("https://$host/health/host/") {
            timeout {
                requestTimeoutMillis = timeout
            }
        }.body()
    }
}
