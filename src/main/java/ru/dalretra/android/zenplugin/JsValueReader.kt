/*
 * Reads typed values by key from JavaScript objects and JSON. It passes boxed target classes to
 * JsValues and casts the result to the matching nullable type; decimals arrive as BigDecimal and
 * are wrapped in Decimal.
 */
package ru.dalretra.android.zenplugin

import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject
import org.liquidplayer.javascript.JSObject
import ru.dalretra.mobile.platform.Decimal

object JsValueReader {
    fun readString(obj: JSObject, key: String): String? = JsValues.getConvertedValue(String::class.java, obj, key) as String?

    fun readInteger(obj: JSObject, key: String): Int? = JsValues.getConvertedValue(Int::class.javaObjectType, obj, key) as Int?

    fun readFloat(obj: JSObject, key: String): Float? = JsValues.getConvertedValue(Float::class.javaObjectType, obj, key) as Float?

    fun readBoolean(obj: JSObject, key: String): Boolean? = JsValues.getConvertedValue(Boolean::class.javaObjectType, obj, key) as Boolean?

    fun readDecimal(obj: JSObject, key: String): Decimal? = (JsValues.getConvertedValue(BigDecimal::class.java, obj, key) as BigDecimal?)?.toDecimal()

    fun readDouble(obj: JSObject, key: String): Double? = (JsValues.getConvertedValue(Double::class.javaObjectType, obj, key)) as Double?

    fun JSONArray.readJsonArray(): List<Any?> {
        // The list is created on the first element, so an empty array returns emptyList().
        // JSONObject.NULL entries become Kotlin null.
        var array: MutableList<Any?>? = null
        for (i in 0 until length()) {
            if (array == null) array = ArrayList<Any?>()
            val value = get(i)
            array!!.add(if (value == JSONObject.NULL) null else value)
        }
        return array ?: emptyList()
    }

    fun readJsonString(jsonObject: JSONObject?, key: String): String? = JsValues.getJsonValue(String::class.java, jsonObject, key) as String?

    private fun BigDecimal.toDecimal(): Decimal = Decimal(this)
}
