package ru.dalretra.mobile.infrastructure.network

import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The choice of the app's server among the hosts of the setting, against servers on this machine. */
class HostResolverTest {
    private val servers = mutableListOf<HttpServer>()
    private val setting = System.getProperty(HostResolver.HOSTS_SETTING) // the test run's own, given back after

    // A server on this machine whose health check answers with the given status.
    private fun server(status: String): String {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/health/host/") { exchange ->
            val body = """{"status":"$status"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        servers += server
        return "http://localhost:${server.address.port}"
    }

    // Carries the requests of the resolver over plain HttpURLConnection.
    private val executor = RequestExecutor { request, onSuccess, onFailure ->
        try {
            val connection = URL(request.url).openConnection() as HttpURLConnection
            connection.requestMethod = request.method
            request.connectTimeout?.let { connection.connectTimeout = it.toInt() }
            request.socketTimeout?.let { connection.readTimeout = it.toInt() }
            val body = connection.inputStream.bufferedReader().readText()
            onSuccess(HttpResponseData(connection.responseCode, emptyMap(), body))
        } catch (e: Exception) {
            onFailure()
        }
    }

    private fun resolve(vararg hosts: String): HostResolver {
        System.setProperty(HostResolver.HOSTS_SETTING, hosts.joinToString(","))
        return HostResolver(executor, Dispatchers.IO)
    }

    @After
    fun tearDown() {
        servers.forEach { it.stop(0) }
        if (setting == null) System.clearProperty(HostResolver.HOSTS_SETTING) else System.setProperty(HostResolver.HOSTS_SETTING, setting)
    }

    @Test
    fun choosesTheFirstHostThatAnswersAvailable() {
        val busy = server("unavailable")
        val available = server("available")
        val resolver = resolve(busy, available)
        assertEquals(available, resolver.webHost)
        assertEquals(available, resolver.apiBaseUrl.value)
        assertEquals("$available/oauth2", resolver.authBaseUrl.value)
    }

    @Test
    fun fallsBackToTheFirstHostWhenNoneAnswers() {
        val down = server("available").also { servers.removeAt(0).stop(0) }
        val busy = server("unavailable")
        assertEquals(down, resolve(down, busy).webHost)
    }
}
