package ru.dalretra.android.zenplugin

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Locale
import javax.net.ssl.SSLException
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class ZPWebSocketListener(private val client: OkHttpClient, private val options: ZPWebSocket.Options) : WebSocketListener(),
    PluginOutput {
    private lateinit var socket: WebSocket
    lateinit var output: ZPWebSocket
    private var closeCode: Int? = null

    override fun writeText(text: String) {
        socket.send(text)
    }

    override fun writeLine(code: Int, reason: String?) {
        socket.close(if (code == 0) 1000 else code, reason)
    }

    override fun writeBytes(bytes: ByteArray) {
        socket.send(ByteString.of(bytes, 0, bytes.size))
    }

    override fun getOffset(): Long {
        return socket.queueSize()
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        output.notifyClosed(closeCode ?: code, reason)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        output.notifyClosing()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        val data = try {
            response?.let { ResponseMapper.map(it) }
        } catch (ignored: Throwable) {
            null
        }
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
        output.notifyError(message, data)
        output.notifyClosed(code, null)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        output.notifyMessage(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        output.notifyBinaryMessage(bytes.toByteArray())
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        val data = ResponseMapper.map(response)
        output.notifyOpen(response.header("Sec-WebSocket-Protocol")?.trim()?.lowercase(Locale.getDefault()), data)
    }

    fun connect() {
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
