/*
 * Subscribes to the broadcast channel and copies each received QR result into the reference, so it
 * holds the most recent one.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.consumeEach

/**
 * Subscribes to the channel and keeps the latest QR code result
 */
class DalreTraAPIParseQrCodeClosure3(
    private val channel: BroadcastChannel<Either<String, Any>>,
    private val result: AtomicReference<Either<String, Any>?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The loop suspends until the channel is closed or the coroutine is cancelled, and
        // consumeEach then cancels the subscription.
        channel.openSubscription().consumeEach {
            result.set(it)
        }
    }
}
