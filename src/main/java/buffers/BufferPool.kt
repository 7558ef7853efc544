/*
 * Hands out byte buffers by size; recycling does nothing by default.
 */
package buffers

import java.nio.ByteBuffer

public interface BufferPool {
    public fun recycle(instance: ByteBuffer) {
        // ignore
    }

    public fun allocate2(size: Int): ByteBuffer
}
