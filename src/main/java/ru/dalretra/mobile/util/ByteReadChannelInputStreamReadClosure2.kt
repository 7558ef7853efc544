package ru.dalretra.mobile.util

import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.CoroutineScope

// Reads up to length bytes from the stream's channel into the given buffer at offset.
internal class ByteReadChannelInputStreamReadClosure2(
    private val stream: ByteReadChannelInputStream,
    private val buffer: ByteArray,
    private val offset: Int,
    private val length: Int
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        // Returns the channel's count directly: -1 at end of input, possibly fewer than length
        // bytes otherwise.
        return stream.channel.readAvailable(buffer, offset, length)
    }
}
