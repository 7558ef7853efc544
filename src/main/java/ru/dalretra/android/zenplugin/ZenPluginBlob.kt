package ru.dalretra.android.zenplugin

import org.liquidplayer.javascript.c_2
import org.liquidplayer.javascript.e_2
import org.liquidplayer.javascript.f_2
import org.liquidplayer.javascript.g_2

@Suppress("unused")
class ZenPluginBlob(
    context: c_2,
    private val id: String,
    val type: String,
    val bytes: ByteArray
) : e_2(context, ZPBlobInterface::class.java),
        ZPBlobInterface {

    /**
     * Each call builds a new JavaScript value over the bytes, using the context F() returns.
     */
    override fun _getBytes(): g_2 {
        return f_2(F(), bytes)
    }

    override fun _getId() = id

    override fun _getSize() = bytes.size

    override fun _getType() = type

    /**
     * Two blobs are equal when their type and byte contents match, so the id is ignored.
     */
    override fun x0(p0: Any?): Boolean = when (p0) {
        is ZenPluginBlob -> type == p0.type && bytes.contentEquals(p0.bytes)
        else -> super.x0(p0)
    }

    override fun toString() = "[object Blob]"
}
