/*
 * Allocates a fresh heap buffer on each request and keeps nothing on recycle.
 */
package buffers

import java.nio.ByteBuffer

public object HeapBufferPool : BufferPool {
    override fun recycle(instance: ByteBuffer) {
        // do nothing
    }

    override fun allocate2(size: Int): ByteBuffer {
        return ByteBuffers.ensureBuffer(ByteBuffer.allocate(size))
    }
}
