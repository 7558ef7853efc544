/*
 * Sends the stored QR result to the broadcast channel. The reference must already be set, because
 * a null value makes the !! throw a NullPointerException.
 */
package ru.dalretra.android.data.repository

import ru.dalretra.mobile.util.Either
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel

/**
 * Publishes the parsed QR code result to the channel
 */
class DalreTraAPIParseQrCodeClosure2(
    private val channel: BroadcastChannel<Either<String, Any>>,
    private val result: AtomicReference<Either<String, Any>?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        channel.send(result.get()!!)
    }
}
