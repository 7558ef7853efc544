package app.dalretra.plugin.network

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Wraps [data] into an outbound WebSocket [Frame] and sends it through the open [session]. */
internal class WebSocketCreateWebSocketConstructorWebSocketJsObjectClosure1x1x1x1(
    private val data: Any?,
    private val session: AtomicReference<WebSocketSession?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Only Frame and BinaryData are accepted; any other value throws before anything is sent.
        val frame: Frame = when (data) {
            is Frame -> data
            is BinaryData -> Frame.Binary(true, data.read())
            else -> error("Unexpected parsed data $data")
        }
        try {
            // If no session is set, the frame is silently dropped.
            session.get()?.outgoing?.send(frame)
        } catch (e: Throwable) {
            // sending failed: cancel the session
            session.get()?.cancel()
        }
    }
}
