/*
 * Drains a channel of typed socket events in arrival order and turns each one into a JS event on
 * the socket's emitter. Each event is handled inside its own JsScope, which is released afterward.
 * Fields on the socket object are written before the matching emit, so listeners read the updated
 * readyState.
 */
package app.dalretra.plugin.network

import io.ktor.http.HttpHeaders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach

/**
 * Reads typed lifecycle events from [eventChannel] and emits the corresponding
 * JS events (`open`/`message`/`error`/`close`) on the WebSocket object.
 */
internal class WebSocketCreateWebSocketConstructorEventJobClosure1x1(
    private val eventChannel: Channel<WebSocketEvent>,
    private val context: ScriptContext,
    private val webSocketJsObject: JsObject,
    private val headersConstructor: HeadersConstructor,
    private val eventEmitter: EventEmitter,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Suspends until the channel closes and handles events one at a time; an exception from a
        // handler ends the loop and cancels the channel.
        eventChannel.consumeEach { event ->
            JsScope(context).use { scope ->
                when (event) {
                    is OpenEvent -> {
                        val response = event.response
                        webSocketJsObject.set("readyState", scope.toJs(ReadyState.OPEN.code()))
                        // A response without the subprotocol or extensions header yields an empty
                        // string instead of null.
                        webSocketJsObject.set("protocol", scope.toJsString(response.headers[HttpHeaders.SecWebSocketProtocol].orEmpty()))
                        webSocketJsObject.set("extensions", scope.toJsString(response.headers[HttpHeaders.SecWebSocketExtensions].orEmpty()))
                        eventEmitter.emit("open", JsEvents.open(scope, response, headersConstructor))
                    }
                    is MessageEvent -> {
                        eventEmitter.emit("message", JsEvents.message(scope, event.frame))
                    }
                    is ErrorEvent -> {
                        // Both error and close mark the socket CLOSED before any listener runs.
                        webSocketJsObject.set("readyState", scope.toJs(ReadyState.CLOSED.code()))
                        val error = event.error
                        // A null error message becomes an empty string on the JS object.
                        val jsError = JsConverter.newObject(scope).apply {
                            set("error", scope.toJs(error))
                            set("message", scope.toJsString(error.message.orEmpty()))
                        }
                        eventEmitter.emit("error", jsError)
                    }
                    is CloseEvent -> {
                        webSocketJsObject.set("readyState", scope.toJs(ReadyState.CLOSED.code()))
                        eventEmitter.emit("close", JsEvents.close(scope, event.closeReason))
                    }
                }
            }
        }
    }
}
