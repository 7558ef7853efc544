/*
 * Turns a ResponseData into a JavaScript object in the given context, or into JS null when there
 * is no response. Each header's values are joined with ", ", and the body becomes a Uint8Array.
 */
package ru.dalretra.android.zenplugin

import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue
import org.liquidplayer.javascript.JSUint8Array

object JsResponseConverter {
    @JvmStatic
    fun convert(response: ResponseData?, context: JSContext): JSValue {
        return if (response == null)
            JSValue(context, null)
        else JSObject(context).also {
            val headers = JSObject(context)
            response.headers.forEach { (key, value) ->
                headers.property(key, value.joinToString(", "))
            }
            val body = response.body?.let { bytes -> JSUint8Array(context, bytes) }
            it.property("url", response.url)
            it.property("protocol", response.protocol)
            it.property("status", response.statusCode)
            it.property("statusText", response.statusText)
            it.property("headers", headers)
            it.property("body", body)
            // The local wrappers are closed once they are stored as properties of the result
            // object.
            headers.closeValue()
            body?.closeValue()
        }
    }
}
