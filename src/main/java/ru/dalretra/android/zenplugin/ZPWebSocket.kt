/*
 * Bridges a native WebSocket connection to JavaScript: network callbacks (onOpen, onMessage,
 * onError, onClosing, onClosed) are posted to the event loop, where they advance readyState and
 * call whatever listener functions script assigned through the interface setters. readyState
 * follows the usual WebSocket progression, 0 connecting, 1 open, 2 closing, 3 closed, and each
 * callback checks it first so late or repeated events are dropped. Script-side send and close
 * write straight to the PluginOutput. The object is retained on the event loop from construction
 * until onClosed or close() cancels its handle and releases the listeners.
 */
package ru.dalretra.android.zenplugin

import okhttp3.Request
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSUint8Array
import org.liquidplayer.javascript.JSValue

class ZPWebSocket(
        context: JSContext, val eventLoop: JsEventLoop, private val output: PluginOutput,
        private val options: Options
) : JSObject(context, ZPWebSocketInterface::class.java), ZPWebSocketInterface {
    /**
     * Callbacks only move this forward: onOpen needs 0, onClosing sets 2, onClosed sets 3, and
     * messages are delivered only while it is below 2.
     */
    private var readyState = 0
    // Set once an error was reported; a close after an error is not clean
    private var error: String? = null
    private var onOpenListener: JSFunction? = null
    private var onCloseListener: JSFunction? = null
    private var onErrorListener: JSFunction? = null
    private var onMessageListener: JSFunction? = null
    /**
     * Event-loop id cancelled both in onClosed and in close().
     */
    private val handle = eventLoop.allocateId()
    private var protocol = ""

    /**
     * Releases every listener function and nulls the fields so no later event can reach script,
     * then writes a zero-code line to the output; any throwable from that write is swallowed so
     * teardown always finishes.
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
        eventLoop.retainValue(this)
    }

    fun onClosed(code: Int, reason: String?) {
        // The work runs as an event-loop task rather than on the caller's thread, so listener
        // calls and readyState changes happen on the loop.
        eventLoop.post({
            // A second onClosed is ignored, so the close listener fires at most once.
            if (this.readyState >= 3) {
                return@post
            }

            this.readyState = 3

            if (this.onCloseListener != null) {
                var codeValue: JSValue? = null
                var reasonValue: JSValue? = null
                var cleanValue: JSValue? = null
                try {
                    codeValue = JSValue(getContext(), code)
                    reasonValue = JSValue(getContext(), reason ?: "")
                    // wasClean is false whenever onError ran first; e.g. onError("timeout") then
                    // onClosed(1006, null) passes 1006, "" and false.
                    cleanValue = JSValue(getContext(), this.error == null)
                    this.onCloseListener?.call(null, codeValue, reasonValue, cleanValue)
                } finally {
                    JsValues.closeValue(codeValue)
                    JsValues.closeValue(reasonValue)
                    JsValues.closeValue(cleanValue)
                }
            }

            this.clear()
            // Cancelling the handle is posted as a further task instead of being done inline, so
            // it runs after this close task has finished.
            this.eventLoop.post { this.eventLoop.cancelById(this.handle) }
        })
    }

    fun onClosing() {
        eventLoop.post({
            if (readyState >= 3) {
                return@post
            }

            // From 0 or 1 this also stops onMessage delivery.
            readyState = 2
        })
    }

    fun onError(message: String?, httpResponse: ResponseData?) {
        eventLoop.post({
            if (readyState >= 3) {
                return@post
            }

            // Recorded even without an error listener, and a null message is stored as "error", so
            // onClosed still reports an unclean close; the listener itself gets the raw message.
            this.error = message ?: "error"

            if (this.onErrorListener != null) {
                var messageValue: JSValue? = null
                var response: JSValue? = null
                try {
                    messageValue = JSValue(getContext(), message)
                    response = JsResponseConverter.convert(httpResponse, getContext())
                    this.onErrorListener?.call(null, messageValue, response)
                } finally {
                    JsValues.closeValue(messageValue)
                    JsValues.closeValue(response)
                }
            }
        })
    }

    fun onMessage(text: String?) {
        eventLoop.post({
            // Messages arriving once closing has begun (readyState 2 or 3) are dropped.
            if (this.readyState >= 2) {
                return@post
            }

            if (this.onMessageListener != null) {
                val messageValue = JSValue(getContext(), text)
                try {
                    this.onMessageListener?.call(null, messageValue)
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
                // Binary data reaches script as a Uint8Array; a null payload becomes JS null.
                val messageValue: JSValue = if (bytes != null) {
                    JSUint8Array(getContext(), bytes)
                } else {
                    JSValue(getContext(), null)
                }
                try {
                    this.onMessageListener?.call(null, messageValue)
                } finally {
                    JsValues.closeValue(messageValue)
                }
            }
        })
    }

    fun onOpen(protocol: String?, httpResponse: ResponseData) {
        eventLoop.post({
            // Only the first onOpen while connecting takes effect; a null protocol is stored as an
            // empty string.
            if (this.readyState >= 1) {
                return@post
            }

            this.protocol = protocol ?: ""
            this.readyState = 1

            if (this.onOpenListener != null) {
                val response = JsResponseConverter.convert(httpResponse, getContext())
                try {
                    this.onOpenListener?.call(null, response)
                } finally {
                    JsValues.closeValue(response)
                }
            }
        })
    }

    override fun _getBufferedAmount(): JSValue {
        return JSValue(getContext(), output.offset)
    }

    override fun _getProtocol(): String {
        return this.protocol
    }

    override fun _getReadyState(): Int {
        return this.readyState
    }

    override fun _setOnCloseListener(listener: JSValue) {
        val previous = this.onCloseListener
        // Any non-function value, such as null, clears the listener; the old function is released
        // only when it is a different object, so reassigning the same function keeps it alive.
        this.onCloseListener = listener as? JSFunction
        if (previous !== this.onCloseListener) JsValues.closeValue(previous)
    }

    override fun _setOnErrorListener(listener: JSValue) {
        val previous = this.onErrorListener
        this.onErrorListener = listener as? JSFunction
        if (previous !== this.onErrorListener) JsValues.closeValue(previous)
    }

    override fun _setOnMessageListener(listener: JSValue) {
        val previous = this.onMessageListener
        this.onMessageListener = listener as? JSFunction
        if (previous !== this.onMessageListener) JsValues.closeValue(previous)
    }

    override fun _setOnOpenListener(listener: JSValue) {
        val previous = this.onOpenListener
        this.onOpenListener = listener as? JSFunction
        if (previous !== this.onOpenListener) JsValues.closeValue(previous)
    }

    override fun close(code: Int?, reason: String?) {
        // Runs synchronously in the script call: moves 0 or 1 to 2 but never moves 3 back.
        if (this.readyState < 2) {
            this.readyState = 2
        }
        // A missing code is written as 0.
        this.output.writeLine(code ?: 0, reason)
    }

    override fun send(data: JSValue) {
        try {
            // Uint8Array and Blob payloads go out as bytes, anything else as its string form; data
            // is closed afterwards even if the write throws.
            when {
                data is JSUint8Array -> this.output.writeBytes(data.getBytes())
                data.isBlob() -> this.output.writeBytes(data.toBlob().bytes)
                else -> this.output.writeText(data.toString())
            }
        } finally {
            JsValues.closeValue(data)
        }
    }

    override fun close() {
        // Releases listeners and writes the zero-code line through clear, cancels the handle, then
        // closes the underlying JSObject.
        clear()
        eventLoop.cancelById(this.handle)
        super.close()
    }

    data class Options(val request: Request, val protocols: List<*>)
}
