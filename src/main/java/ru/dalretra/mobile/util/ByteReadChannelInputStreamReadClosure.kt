package ru.dalretra.mobile.util

import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.CoroutineScope

// Reads a single byte into the stream's buffer; yields the unsigned byte value or -1 at end of input.
internal class ByteReadChannelInputStreamReadClosure(
    private val stream: ByteReadChannelInputStream
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        return if (stream.channel.readAvailable(stream.buffer, 0, 1) != -1) {
            // Masking with 0xFF turns a negative signed byte into 0..255, so only end of input
            // returns -1, as InputStream.read expects.
            stream.buffer[0].toInt() and 0xFF
        } else {
            -1
        }
    }
}
