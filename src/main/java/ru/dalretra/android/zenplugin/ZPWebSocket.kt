package ru.dalretra.android.zenplugin

import okhttp3.e0_2
import org.liquidplayer.javascript.c_2
import org.liquidplayer.javascript.d_2
import org.liquidplayer.javascript.e_2
import org.liquidplayer.javascript.f_2
import org.liquidplayer.javascript.g_2

/**
 * Wraps a connection for script code. Every callback is posted to the event loop, so listeners run
 * there and never on the caller's thread.
 */
class ZPWebSocket(
        context: c_2, val eventLoop: JsEventLoop, private val output: PluginOutput,
        private val options: Options
) : e_2(context, ZPWebSocketInterface::class.java), ZPWebSocketInterface {
    /**
     * 0 connecting, 1 open, 2 closing, 3 closed. It only moves forward; each callback returns
     * early once the state it would set has been reached or passed.
     */
    private var readyState = 0
    // Set once an error was reported; a close after an error is not clean
    private var error: String? = null
    private var onOpenListener: d_2? = null
    private var onCloseListener: d_2? = null
    private var onErrorListener: d_2? = null
    private var onMessageListener: d_2? = null
    private val handle = eventLoop.allocateId()
    private var protocol = ""

    /**
     * Releases the listener values and writes a code-0 line to output. A failure of that write is
     * swallowed, so teardown still finishes.
     */
    private fun clear() {
        JsValues.closeValue(this.onOpenListener)
        JsValues.closeValue(this.onCloseListener)
        JsValues.closeValue(this.onErrorListener)
        JsValues.closeValue(this.onMessageListener)
        this.onOpenListener = null
        this.onCloseListener = null
        this.onErrorListener = null
        this.onMessageListener = null
        try {
            this.output.writeLine(0, null)
        } catch (e: Throwable) {
        }
    }

    init {
        // Keeps this object retained by the loop until close() or onClosed cancels the handle.
        eventLoop.retainValue(this)
    }

    fun onClosed(code: Int, reason: String?) {
        eventLoop.post({
            // A second close report is ignored, so the close listener fires at most once.
            if (this.readyState >= 3) {
                return@post
            }

            this.readyState = 3

            if (this.onCloseListener != null) {
                var codeValue: g_2? = null
                var reasonValue: g_2? = null
                var cleanValue: g_2? = null
                try {
                    codeValue = g_2(F(), code)
                    reasonValue = g_2(F(), reason ?: "")
                    // The close counts as clean only if no error was reported before it.
                    cleanValue = g_2(F(), this.error == null)
                    this.onCloseListener?.y1(null, codeValue, reasonValue, cleanValue)
                } finally {
                    JsValues.closeValue(codeValue)
                    JsValues.closeValue(reasonValue)
                    JsValues.closeValue(cleanValue)
                }
            }

            this.clear()
            // Cancelling is posted again rather than done inline, so it runs after this callback
            // has finished.
            this.eventLoop.post { this.eventLoop.cancelById(this.handle) }
        })
    }

    fun onClosing() {
        eventLoop.post({
            if (readyState >= 3) {
                return@post
            }

            readyState = 2
        })
    }

    fun onError(message: String?, httpResponse: ResponseData?) {
        eventLoop.post({
            if (readyState >= 3) {
                return@post
            }

            this.error = message ?: "error"

            if (this.onErrorListener != null) {
                var messageValue: g_2? = null
                var response: g_2? = null
                try {
                    messageValue = g_2(F(), message)
                    response = JsResponseConverter.convert(httpResponse, F())
                    this.onErrorListener?.y1(null, messageValue, response)
                } finally {
                    JsValues.closeValue(messageValue)
                    JsValues.closeValue(response)
                }
            }
        })
    }

    fun onMessage(text: String?) {
        eventLoop.post({
            // Messages arriving after close() or onClosing() are dropped.
            if (this.readyState >= 2) {
                return@post
            }

            if (this.onMessageListener != null) {
                val messageValue = g_2(F(), text)
                try {
                    this.onMessageListener?.y1(null, messageValue)
                } finally {
                    JsValues.closeValue(messageValue)
                }
            }
        })
    }

    fun onMessage(bytes: ByteArray?) {
        eventLoop.post({
            if (this.readyState >= 2) {
                return@post
            }

            if (this.onMessageListener != null) {
                val messageValue: g_2 = if (bytes != null) {
                    f_2(F(), bytes)
                } else {
                    // A null payload reaches the listener as a null value rather than an empty
                    // buffer.
                    g_2(F(), null)
                }
                try {
                    this.onMessageListener?.y1(null, messageValue)
                } finally {
                    JsValues.closeValue(messageValue)
                }
            }
        })
    }

    fun onOpen(protocol: String?, httpResponse: ResponseData) {
        eventLoop.post({
            // Only the first open report is delivered; one that comes after a close is ignored.
            if (this.readyState >= 1) {
                return@post
            }

            this.protocol = protocol ?: ""
            this.readyState = 1

            if (this.onOpenListener != null) {
                val response = JsResponseConverter.convert(httpResponse, F())
                try {
                    this.onOpenListener?.y1(null, response)
                } finally {
                    JsValues.closeValue(response)
                }
            }
        })
    }

    override fun _getBufferedAmount(): g_2 {
        return g_2(F(), output.offset)
    }

    override fun _getProtocol(): String {
        return this.protocol
    }

    override fun _getReadyState(): Int {
        return this.readyState
    }

    override fun _setOnCloseListener(listener: g_2) {
        // A value that is not a function clears the listener instead of throwing.
        this.onCloseListener = listener as? d_2
    }

    override fun _setOnErrorListener(listener: g_2) {
        this.onErrorListener = listener as? d_2
    }

    override fun _setOnMessageListener(listener: g_2) {
        this.onMessageListener = listener as? d_2
    }

    override fun _setOnOpenListener(listener: g_2) {
        this.onOpenListener = listener as? d_2
    }

    override fun close(code: Int?, reason: String?) {
        // State 3 is left as it is, so closing after onClosed never moves the state back.
        if (this.readyState < 2) {
            this.readyState = 2
        }
        this.output.writeLine(code ?: 0, reason)
    }

    override fun send(data: g_2) {
        try {
            when {
                data is f_2 -> this.output.writeBytes(data.G1())
                data.isBlob -> this.output.writeBytes(data.toBlob().w1())
                else -> this.output.writeText(data.toString())
            }
        } finally {
            // The argument is always released, even when a write throws.
            JsValues.closeValue(data)
        }
    }

    /**
     * Runs clear() and cancels the loop handle before the base class is released.
     */
    override fun close() {
        clear()
        eventLoop.cancelById(this.handle)
        super.close()
    }

    data class Options(val request: e0_2, val protocols: List<*>)
}
