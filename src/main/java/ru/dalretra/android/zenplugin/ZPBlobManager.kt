/*
 * Keeps one manager per JSContext, mapping string ids to the native ZenPluginBlob objects it
 * creates in that context. readBlob reuses a registered blob when the script object's _getId gives
 * a known id. Otherwise it copies the type and bytes through _getType and _getBytes, registers a
 * new blob and attaches an _getId function to the object. close unregisters the manager and closes
 * its blobs.
 */
package ru.dalretra.android.zenplugin

import java.util.Collections
import java.util.HashMap
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSValue
import org.liquidplayer.javascript.JSUint8Array

class ZPBlobManager private constructor(private val context: JSContext) {
    private val blobs = HashMap<String, ZenPluginBlob>()

    fun close() {
        instances.remove(context)
        for (blob in blobs.values) blob.close()
    }

    fun createBlob(bytes: ByteArray, type: String): ZenPluginBlob {
        // The id is the map size before insertion, so the first blob gets "0" and the next gets
        // "1".
        val id = blobs.size.toString()
        val blob = ZenPluginBlob(context, id, type, bytes)
        blobs[id] = blob
        return blob
    }

    fun readBlob(value: JSValue): ZenPluginBlob {
        if (value is ZenPluginBlob) return value
        if (!value.isBlob()) throw IllegalStateException("JSValue is not Blob")
        val `object` = value.toObject()!!
        var field: ZenPluginBlob? = null
        val id: String? = `object`.callJsFunction("_getId") { property -> if (property.isString()) property.toString() else null }
        if (id != null) field = blobs[id]
        if (field != null) return field
        val type: String = `object`.callJsFunction("_getType") { property -> if (property.isString()) property.toString() else throw IllegalStateException("JSValue is not Blob") }
        // The lambdas reject a type that is not a string, or bytes that are not a JSUint8Array, by
        // throwing.
        val bytes: ByteArray = `object`.callJsFunction("_getBytes") { property -> if (property is JSUint8Array) property.getBytes() else throw IllegalStateException("JSValue is not Blob") }!!
        field = createBlob(bytes, type)
        // Lets the script side look the blob up by id next time
        val getId = JSFunction(context, "_getId", ZenPluginBlob::class.java, field)
        // If setting the property fails, the failure is ignored and the new blob is still
        // returned.
        try {
            `object`.property("_getId", getId)
        } catch (ignored: Throwable) {
        }
        getId.closeValue()
        return field
    }

    companion object {
        private val instances: MutableMap<JSContext, ZPBlobManager> = Collections.synchronizedMap(HashMap())

        @JvmStatic
        fun getInstance(context: JSContext): ZPBlobManager {
            var blobs = instances[context]
            // The first read runs without the lock for the common case. The second read, under the
            // lock, stops two threads from each creating a manager for the same context.
            if (blobs == null) synchronized(instances) {
                blobs = instances[context]
                if (blobs == null) {
                    blobs = ZPBlobManager(context)
                    instances[context] = blobs as ZPBlobManager
                }
            }
            return blobs!!
        }

        @JvmStatic
        fun isBlob(value: JSValue): Boolean {
            return value.isBlob()
        }
    }
}
