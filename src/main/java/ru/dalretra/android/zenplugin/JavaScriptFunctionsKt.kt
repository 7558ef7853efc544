package ru.dalretra.android.zenplugin

import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue

/**
 * Calls a no-argument method by name with this object as receiver and converts the result; the
 * function value is closed on every path.
 */
fun <R> JSObject.callJsFunction(funName: String, unwrap: (JSValue) -> R): R {
    val jsFunction = property(funName)
    return jsFunction.use {
        val result = it.toFunction().call(this)
        val value = try {
            // A null call result throws here and is handled by the catch like any other failure.
            unwrap(result!!)
        } catch (e: Throwable) {
            JsValues.closeValue(result)
            throw e
        }
        // The call result stays open only when unwrap returns it as is
        if (value !== result) JsValues.closeValue(result)
        value
    }
}

fun JSValue.isBlob(): Boolean {
    return when {
        this is ZenPluginBlob -> true
        // Plain objects are asked through the global DalreTra._isBlob helper; null, dates and
        // arrays are never blobs.
        isObject() && !isNull() && !isDate() && !isArray() ->
            context.property("DalreTra").use {
                it.toObject().property("_isBlob").use {
                    val result = it.toFunction().call(null, this)
                    result.use { result.toBoolean() }
                }
            }
        else -> false
    }
}

fun JSValue.toBlob(): ZenPluginBlob {
    return ZPBlobManager.getInstance(context).readBlob(this)
}
fun JSValue?.closeValue() = JsValues.closeValue(this)
