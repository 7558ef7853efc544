/*
 * Helpers for byte buffers: a shared empty buffer, range copies and slices, with results passed
 * through ensureBuffer, which returns its argument unchanged.
 */
package buffers

import java.nio.ByteBuffer
import java.nio.ByteOrder

public object ByteBuffers {

    /**
     * A zero-capacity buffer created once and handed to every getEmpty caller.
     */
    private val EMPTY: ByteBuffer = ensureBuffer(ByteBuffer.allocate(0).order(ByteOrder.BIG_ENDIAN))

    public fun getEmpty(): ByteBuffer {
        return EMPTY
    }

    public fun ensureBuffer(buffer: ByteBuffer): ByteBuffer {
        return buffer
    }

    public fun copyTo(buffer: ByteBuffer, destination: ByteBuffer, sourceOffset: Int, length: Int, destinationOffset: Int) {
        // When both buffers expose writable backing arrays, the bytes are copied straight between
        // the arrays, adding each buffer's arrayOffset. Otherwise duplicates do the copy, so the
        // callers' positions and limits stay as they were.
        if (buffer.hasArray() && destination.hasArray() && !buffer.isReadOnly && !destination.isReadOnly) {
            System.arraycopy(buffer.array(), buffer.arrayOffset() + sourceOffset, destination.array(), destination.arrayOffset() + destinationOffset, length)
        } else {
            val src = buffer.duplicate()
            src.position(sourceOffset)
            src.limit(sourceOffset + length)
            val dst = destination.duplicate()
            dst.position(destinationOffset)
            dst.put(src)
        }
    }

    public fun slice(buffer: ByteBuffer, start: Int, length: Int): ByteBuffer {
        return ensureBuffer(buffer.mySlice(start, length))
    }
}
