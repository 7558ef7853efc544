package ru.dalretra.android

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import server.DalreTraServer

/**
 * The stand-in server of stubs/server that the tests run the program against, on the port of the host setting
 * `dalretra.hosts`. The pom sets it for the whole test run: every Application resolves its host when it starts, and
 * the older API (controlaouth.DalreTraAPI) keeps the host of the first one it serves. Started once and kept for the
 * run (a second test sandbox finds it listening); without the setting it takes a free port and sets it.
 */
object StubServer {
    val address: String by lazy {
        val port = System.getProperty("dalretra.hosts")?.let { URI(it).port } ?: 0
        started = try { DalreTraServer.start(port) } catch (e: IOException) { null }
        "http://localhost:${started?.port() ?: port}".also { System.setProperty("dalretra.hosts", it) }
    }

    private var started: DalreTraServer? = null

    /** The server itself, for a test that reads or changes what it holds (started by this sandbox). */
    val instance: DalreTraServer get() = address.let { started!! }

    /** The address, once user anna (password secret1) has one account there: the sign-in path needs one to go on. */
    val withUser: String by lazy {
        val token = listOf("registration", "password").firstNotNullOf { grant ->
            Regex("\"access_token\"\\s*:\\s*\"([^\"]+)\"").find(
                post("/oauth2/token/", "grant_type=$grant&username=anna&password=secret1&email=anna@example.com", null)
            )?.groupValues?.get(1)
        }
        post("/v8/diff/", """{"serverTimestamp":0,"account":[{"id":"a1","title":"Cash","type":"cash","balance":0}]}""", token)
        address
    }

    private fun post(path: String, body: String, token: String?): String {
        val connection = URL("$address$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
    }
}
