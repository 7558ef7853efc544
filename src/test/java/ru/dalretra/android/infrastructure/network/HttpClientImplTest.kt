package ru.dalretra.android.infrastructure.network

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dalretra.mobile.infrastructure.network.HttpRequest

/** The app's executor keeps to the timeouts that a request sets, against a server on this machine that answers late. */
@RunWith(RobolectricTestRunner::class)
class HttpClientImplTest {
    // Answers 3 s after each request.
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/health/host/") { exchange ->
            Thread.sleep(3000)
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        executor = java.util.concurrent.Executors.newCachedThreadPool()
        start()
    }

    @After
    fun stop() = server.stop(0)

    // True when the request fails within 2 s.
    private fun failsSoon(socketTimeout: Long?, requestTimeout: Long?): Boolean {
        val failed = CountDownLatch(1)
        val url = "http://localhost:${server.address.port}/health/host/"
        HttpClientImpl().makeRequest(HttpRequest(url, "GET", emptyMap(), null, null, socketTimeout, requestTimeout), {}, { failed.countDown() })
        return failed.await(2, TimeUnit.SECONDS)
    }

    @Test
    fun aRequestFailsWhenTheServerIsSilentPastItsSocketOrRequestTimeout() {
        assertTrue(failsSoon(socketTimeout = 300, requestTimeout = null))
        assertTrue(failsSoon(socketTimeout = null, requestTimeout = 300))
    }
}
