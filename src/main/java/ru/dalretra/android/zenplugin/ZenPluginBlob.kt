/*
 * Shows a byte array to plugin JavaScript as a Blob-like object built over ZPBlobInterface. Its
 * getters return the id, type, byte count and bytes, and it prints as [object Blob].
 */
package ru.dalretra.android.zenplugin

import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSUint8Array
import org.liquidplayer.javascript.JSValue

@Suppress("unused")
class ZenPluginBlob(
    context: JSContext,
    private val id: String,
    val type: String,
    val bytes: ByteArray
) : JSObject(context, ZPBlobInterface::class.java),
        ZPBlobInterface {

    /**
     * Each call builds a new JavaScript value over the bytes, using the context getContext() returns.
     */
    override fun _getBytes(): JSValue {
        return JSUint8Array(getContext(), bytes)
    }

    override fun _getId() = id

    override fun _getSize() = bytes.size

    override fun _getType() = type

    /**
     * Blobs count as equal when their type and byte content match, even if their ids differ; any
     * other value falls back to the JSObject comparison.
     */
    override fun isEqual(other: Any?): Boolean = when (other) {
        is ZenPluginBlob -> type == other.type && bytes.contentEquals(other.bytes)
        else -> super.isEqual(other)
    }

    override fun toString() = "[object Blob]"
}
