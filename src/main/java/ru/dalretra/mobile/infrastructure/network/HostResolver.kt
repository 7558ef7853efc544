package ru.dalretra.mobile.infrastructure.network

import kotlin.coroutines.CoroutineContext

class HostResolver(
    httpClient: RequestExecutor,
    backgroundContext: CoroutineContext
) {
    /**
     * Host resolution runs once on first access, and every derived URL waits on it.
     */
    val webHost: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getAvailableHost(httpClient, backgroundContext)
    }

    /**
     * For example, a web host of "example.org" gives "api.example.org".
     */
    val apiHost: String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "api.$webHost"
    }

    val webBaseUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "https://$webHost"
    }

    val apiBaseUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "https://$apiHost"
    }

    /**
     * Reading this forces apiBaseUrl and therefore host resolution.
     */
    val authBaseUrl: Lazy<String> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        "${apiBaseUrl.value}/oauth2"
    }

    /**
     * Legal links use a fixed base and never depend on the resolved host.
     */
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
}
