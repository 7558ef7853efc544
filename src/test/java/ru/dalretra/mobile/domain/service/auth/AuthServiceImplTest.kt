package ru.dalretra.mobile.domain.service.auth

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dalretra.mobile.infrastructure.network.HttpResponseData
import ru.dalretra.mobile.infrastructure.network.RequestExecutor
import ru.dalretra.mobile.util.Either
import server.DalreTraServer

/** Sign-in with a login and a password, against the stand-in server of stubs/server. */
class AuthServiceImplTest {
    private val server = DalreTraServer.start(0)

    // Carries the service's requests over plain HttpURLConnection.
    private val executor = RequestExecutor { request, onSuccess, onFailure ->
        try {
            val connection = URL(request.url).openConnection() as HttpURLConnection
            connection.requestMethod = request.method
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            onSuccess(HttpResponseData(connection.responseCode, emptyMap(), stream?.bufferedReader()?.readText()))
        } catch (e: Exception) {
            onFailure()
        }
    }

    private val service = AuthServiceImpl("client", "secret", "http://localhost/callback", executor,
        lazy { "http://localhost:${server.port()}/oauth2" })

    @After
    fun stop() = server.stop()

    @Test
    fun signInTakesOnlyTheRightPassword() = runBlocking {
        assertTrue(service.completeRegistration("anna", "secret1", "anna@example.com", "ru_RU", null) is Either.Right)

        assertEquals(Either.Left(AuthState.InvalidCredentials), service.register("anna", "wrong"))
        val session = (service.register("anna", "secret1") as Either.Right).value
        assertEquals("anna", session.user.login)
        assertTrue(session.token.accessToken.isNotEmpty())
    }
}
