/*
 * Opens a websocket connection in a coroutine and turns its life into a stream of events on a
 * channel, then tears everything down. The connected session goes into a shared atomic reference.
 * An opened event comes first, then one message event per incoming frame, and an error event if
 * anything throws. A closed event is always sent last, after which the channel closes. Cleanup on
 * the event loop waits for the event job before closing the JS object and emitter.
 */
package app.dalretra.plugin.network

import app.dalretra.jsbridge.JsEventLoop
import io.ktor.http.Url
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import unnamed.CloseReason
import unnamed.ClosedEvent
import unnamed.ErrorEvent
import unnamed.HeaderSetup
import unnamed.JsObject
import unnamed.MessageEvent
import unnamed.OpenedEvent
import unnamed.RequestHeaders
import unnamed.RequestMethod
import unnamed.RequestSetup
import unnamed.TlsConfig
import unnamed.WebSocketEvent
import unnamed.WebSocketEventEmitter
import unnamed.WebSocketSession

internal class WebSocketCreateWebSocketConstructorClosure1x1(
    val host: WebSocketClientHost,
    val tls: TlsConfig,
    val session: AtomicReference<WebSocketSession?>,
    val url: Url,
    val eventChannel: Channel<WebSocketEvent>,
    val eventLoop: JsEventLoop,
    val protocols: String?,
    val headers: RequestHeaders,
    val eventJob: Job,
    val webSocketJsObject: JsObject,
    val eventEmitter: WebSocketEventEmitter,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            try {
                val httpClient = host.client.createHttpClient(tls)
                // The session is stored before any event is sent, so the finally block can read
                // its close reason; if connecting throws, the reference keeps its prior value.
                session.set(
                    io.ktor.client.plugins.websocket.a.a(
                        httpClient,
                        RequestSetup(
                            RequestMethod.WEBSOCKET,
                            url.m(),
                            url.n(),
                            url.i(),
                            HeaderSetup(3, protocols, headers),
                            2,
                        ),
                    ),
                )
                eventChannel.send(OpenedEvent(session.get()!!.call.response()))
                // The loop ends when the incoming frame channel closes, and frames are forwarded
                // in arrival order.
                for (frame in session.get()!!.connection.incoming()) {
                    eventChannel.send(MessageEvent(frame))
                }
            } catch (e: Exception) {
                eventChannel.send(ErrorEvent(e))
            }
        } finally {
            // Always report the close reason and release resources, whatever ended the connection
            try {
                // await suspends until the connection's close reason is available; without a
                // session, the fallback reason is used.
                eventChannel.send(
                    ClosedEvent(
                        session.get()?.connection?.closeReason()?.await()
                            // 1006: abnormal closure
                            ?: CloseReason("Connection was closed without close frame", 1006),
                    ),
                )
            } finally {
                // The inner finally closes the channel even if sending the closed event throws.
                eventChannel.close()
                // Joining eventJob first means the JS object and emitter are closed only after
                // that job has completed.
                eventLoop.launch {
                    eventJob.join()
                    webSocketJsObject.close()
                    eventEmitter.close()
                }
            }
        }
    }
}
