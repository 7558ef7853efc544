/*
 * Bridges an OkHttp WebSocket to a ZPWebSocket. Plugin writes through the PluginOutput methods go
 * to the socket, and OkHttp callbacks are forwarded to output. Because both socket and output are
 * lateinit, output must be assigned and connect called before any write. Failures are turned into
 * a close code and message, then reported as an error followed by a close.
 */
package ru.dalretra.android.zenplugin

import java.io.IOException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLException
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class ZPWebSocketListener(private val client: OkHttpClient, private val options: ZPWebSocket.Options) : WebSocketListener(),
    PluginOutput {
    private lateinit var socket: WebSocket
    lateinit var output: ZPWebSocket
    private var closeCode: Int? = null

    override fun writeText(text: String) {
        socket.send(text)
    }

    override fun writeLine(code: Int, reason: String?) {
        // A code of 0 is replaced by 1000, normal closure.
        socket.close(if (code == 0) 1000 else code, reason)
    }

    override fun writeBytes(bytes: ByteArray) {
        socket.send(bytes.toByteString(0, bytes.size))
    }

    /**
     * Reports the bytes queued for sending but not yet transmitted.
     */
    override fun getOffset(): Long {
        return socket.queueSize()
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        output.onClosed(closeCode ?: code, reason)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        output.onClosing()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        val data = try {
            response?.let { ResponseMapper.map(it) }
        } catch (ignored: Throwable) {
            null
        }
        // 1006 is abnormal closure, and TLS failures use 1015 instead. Timeouts are checked first
        // because SocketTimeoutException is itself an IOException.
        var code = 1006
        val message: String?
        if (t is SocketTimeoutException) {
            message = "[NTI] Request timed out"
        } else if (t is SSLException) {
            code = 1015
            message = "[NCE] Invalid server certificate"
        } else if (t is IOException) {
            message = "[NER] Connection error"
        } else {
            message = t.toString()
        }
        output.onError(message, data)
        output.onClosed(code, null)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        output.onMessage(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        output.onMessage(bytes.toByteArray())
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        val data = ResponseMapper.map(response)
        output.onOpen(response.header("Sec-WebSocket-Protocol")?.trim(), data)
    }

    fun connect() {
        // Requested subprotocols are sent as one comma-separated Sec-WebSocket-Protocol header:
        // for example, ["a", "b"] becomes "a, b".
        val request = if (options.protocols.isEmpty()) {
            options.request
        } else {
            options.request.newBuilder()
                .header("Sec-WebSocket-Protocol", options.protocols.joinToString(", "))
                .build()
        }
        socket = client.newWebSocket(request, this)
    }
}
