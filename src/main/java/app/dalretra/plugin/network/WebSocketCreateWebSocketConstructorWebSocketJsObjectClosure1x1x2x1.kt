/*
 * Asks the shared session to close with the given reason, and cancels the session's coroutine
 * scope instead if closing throws.
 */
package app.dalretra.plugin.network

import io.ktor.websocket.close
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Closes the open [session] with [closeReason], cancelling the session on failure. */
internal class WebSocketCreateWebSocketConstructorWebSocketJsObjectClosure1x1x2x1(
    private val session: AtomicReference<WebSocketSession?>,
    private val closeReason: CloseReason,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            // If no session has been stored yet, nothing happens.
            session.get()?.close(closeReason)
        } catch (e: Throwable) {
            // Any throwable from close, including cancellation, lands here.
            session.get()?.cancel()
        }
    }
}
