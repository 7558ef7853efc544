/*
 * Returns the first host in the collection that passes the availability check, or null when none
 * does. Hosts are tried one at a time in iteration order, and each failure is wrapped in a
 * NoHostAvailableException that names the host. When every host fails, the collected errors are
 * reported only if the Android ConnectivityManager shows an active network.
 */
package ru.dalretra.mobile.domain.network

import android.net.ConnectivityManager
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import unnamed.AndroidConnectivityService
import unnamed.ConnectivityService
import unnamed.ErrorReportService
import unnamed.NetworkAvailable
import unnamed.NetworkUnavailable

internal class HostResolverGetAvailableHostClosure(
    private val hosts: Collection<String>,
    private val connectivityService: ConnectivityService,
    private val httpClient: HttpClient,
    private val hostTimeout: Long,
    private val errorReportService: ErrorReportService,
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val errors = mutableListOf<Throwable>()
        for (host in hosts) {
            val result = isHostAvailable(httpClient, host, hostTimeout)
            if (result.isSuccess) {
                return host
            }
            result.exceptionOrNull()?.also {
                errors.add(NoHostAvailableException("Host $host is not available", it))
            }
        }
        val connectivityManager = (connectivityService as AndroidConnectivityService).context
            .getSystemService(ConnectivityManager::class.java)
        // Any active network counts as online; its capabilities are not checked.
        val networkState = if (connectivityManager != null && connectivityManager.activeNetwork != null) {
            NetworkAvailable
        } else {
            NetworkUnavailable
        }
        // Failures are only reported when the device is online
        return if (networkState is NetworkAvailable) {
            // Both branches return null, so the network state only decides whether the errors get
            // reported.
            errors.forEach(errorReportService::report)
            null
        } else {
            null
        }
    }
}
