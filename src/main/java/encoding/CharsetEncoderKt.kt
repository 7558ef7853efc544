/*
 * Encodes a character range into pooled write buffers of a Sink and returns the number of bytes
 * written. encode gives encodeInto a fresh OutputBuffer and builds a Packet from it, releasing the
 * buffer if anything throws. encodeInto advances the input index by what each pass consumes, takes
 * a new write head until the range is used up, then adds what flushEncoder writes; flushEncoder
 * closes the sink.
 */
package encoding

import java.nio.charset.CharsetEncoder
import packet.OutputBuffer
import packet.Packet
import packet.Sink
import buffer.BufferPool

fun CharsetEncoder.encode(input: CharSequence, start: Int = 0, end: Int = input.length): Packet {
    val output = OutputBuffer()
    try {
        // The byte count from encodeInto is discarded; only the built Packet is returned.
        return encodeInto(output, input, start, end).let { output.build() }
    } catch (e: Throwable) {
        output.release()
        throw e
    }
}

private fun CharsetEncoder.flushEncoder(destination: Sink): Int {
    var request = 1
    var head = BufferPool.prepareWriteHead(destination, 1, null)
    try {
        var count = 0
        while (true) {
            // Written data before the call; the growth after it is what flush wrote.
            val limit = head.writePosition - head.readPosition
            val flush = flush(head)
            // Only whether request is zero matters, since the next head is always asked for 1
            // byte.
            request = if (flush) 0 else request + 1
            count += (head.writePosition - head.readPosition) - limit
            if (request > 0) {
                head = BufferPool.prepareWriteHead(destination, 1, head)
            } else {
                return count
            }
        }
    } finally {
        destination.close()
    }
}

fun CharsetEncoder.encodeInto(destination: Sink, input: CharSequence, start: Int, end: Int): Int {
    // An empty or reversed range returns 0 without taking a head, flushing or closing the sink.
    if (start >= end) return 0

    var indexInput = start
    var count = 0
    var request = 1
    var head = BufferPool.prepareWriteHead(destination, request, null)
    try {
        while (true) {
            val limit = head.writePosition - head.readPosition
            val encode = encode(input, indexInput, end, head)
            check(encode >= 0)
            indexInput += encode
            // Bytes written are measured as the growth in written data of the current head.
            count += (head.writePosition - head.readPosition) - limit
            // Nothing encoded into a non-empty buffer: ask for more room before retrying
            request = if (indexInput >= end) 0 else if (encode == 0) +8 else +1
            if (request > 0) {
                head = BufferPool.prepareWriteHead(destination, request, head)
            } else {
                break
            }
        }
    } catch (e: Throwable) {
        destination.close()
        throw e
    }
    // For 10 chars consumed as 6 then 4, two heads are used, and the flushed bytes are added to
    // their sum.
    return count + flushEncoder(destination)
}
