/*
 * Gives a view of bytes start until start+length that shares the receiver's content but leaves its
 * position and limit untouched.
 */
package buffers

import java.nio.ByteBuffer

public fun ByteBuffer.mySlice(start: Int, length: Int): ByteBuffer {
    val duplicate = duplicate()
    duplicate.position(start)
    duplicate.limit(start + length)
    return duplicate.slice()
}
