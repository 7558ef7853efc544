/*
 * Picks the server host the app talks to and derives its web, api, auth and gift URLs from it; the
 * legal page URLs are fixed. The first read of webHost, directly or through a derived URL, runs
 * getAvailableHost. That function health-checks each candidate from getHostOrder in turn on the
 * background context and returns the first one that reports available. Each lazy property here is
 * synchronized, so the check runs once and later reads reuse the result.
 */
package ru.dalretra.mobile.infrastructure.network

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.TimedLatch
import ru.dalretra.mobile.platform.current
import java.util.concurrent.atomic.AtomicReference

class HostResolver(
    httpClient: RequestExecutor,
    backgroundContext: CoroutineContext
) {
    /**
     * The first reading thread blocks for up to one second per candidate host.
     */
    val webHost: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getAvailableHost(httpClient, backgroundContext)
    }

    /**
     * For example, a web host of "example.org" gives "api.example.org"; a host set with its scheme
     * serves the api itself.
     */
    val apiHost: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        if (webHost.contains("://")) webHost else "api.$webHost"
    }

    val webBaseUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        baseUrl(webHost)
    }

    val apiBaseUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        baseUrl(apiHost)
    }

    val authBaseUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "${apiBaseUrl.value}/oauth2"
    }

    private val legalBaseUrl: String = "https://company.example/legal"
    val termsUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "$legalBaseUrl/terms/"
    }
    val privacyUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "$legalBaseUrl/privacy/"
    }
    val agreementUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "$legalBaseUrl/agreement/"
    }

    val newYearBaseUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "${webBaseUrl.value}/gifts/"
    }

    companion object {
        /**
         * The setting (a system property) that lists the hosts to try, in order, separated by
         * commas, such as "http://localhost:8080"; without it the hosts follow the locale.
         */
        const val HOSTS_SETTING = "dalretra.hosts"
    }
}

private fun baseUrl(host: String) = if (host.contains("://")) host else "https://$host"

@Serializable
private data class HostHealthCheckResponseBody(val status: String)

// Checks the hosts one by one; falls back to the first one if none answers in time.
private fun getAvailableHost(httpClient: RequestExecutor, context: CoroutineContext): String {
    val hosts = getHostOrder()
    val host = AtomicReference<String?>(null)
    val latch = TimedLatch(1)
    val hostTimeout = 1000L

    CoroutineScope(context).launch {
        for (candidate in hosts) {
            if (isHostAvailable(httpClient, candidate, hostTimeout)) {
                host.set(candidate)
                latch.countDown()
                return@launch
            }
        }
        host.set(null)
        latch.countDown()
    }

    /**
     * With two hosts this waits at most 2000 ms. After a timeout the search may still be running
     * in the background.
     */
    latch.awaitMillis(hosts.size * hostTimeout)
    /**
     * The stored host is cleared once read. Null, from no success or a timeout, falls back to the
     * first candidate, which always exists because getHostOrder never returns an empty list.
     */
    return host.get()?.also { host.set(null) } ?: hosts.first()
}

// Hosts in order of preference: those of the setting, else by the current locale.
private fun getHostOrder(): List<String> {
    // Splits the setting on commas and drops blank entries, so "a, ,b" gives ["a", "b"]. A setting
    // with no entries falls through to the locale.
    System.getProperty(HostResolver.HOSTS_SETTING)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
        ?.takeIf { it.isNotEmpty() }?.let { return it }
    val locale = Locale2.current()
    val country = locale.country.lowercase()
    // Unless the country or the language is "ru", the global host is tried first.
    if (country != "ru" && locale.language.lowercase() != "ru") return listOf("ledger-global.example", "ledger-local.example")
    return listOf("ledger-local.example", "ledger-global.example")
}

private suspend fun isHostAvailable(httpClient: RequestExecutor, host: String, timeout: Long?): Boolean {
    // Any failure, including a missing body, a timeout or undecodable JSON, counts as unavailable.
    return runCatching {
        val body = httpClient.request("${baseUrl(host)}/health/host/") {
            setMethod(HttpMethod.GET)
            configureTimeouts {
                connectTimeout = timeout
                socketTimeout = timeout
            }
        }.responseData.body!!
        val result = withContext(Dispatchers.Default) {
            Json.decode(HostHealthCheckResponseBody.serializer(), body)
        }
        result.status == "available"
    }.getOrDefault(false)
}
