package ru.dalretra.android.zenplugin

import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject
import org.liquidplayer.javascript.JSObject
import ru.dalretra.mobile.platform.Decimal

object JsValueReader {
    fun JSObject.readString(key: String): String? = JsValues.getConvertedValue(String::class.java, this, key)

    fun JSObject.readInteger(key: String): Int? = JsValues.getConvertedValue(Int::class.javaObjectType, this, key)

    fun JSObject.readFloat(key: String): Float? = JsValues.getConvertedValue(Float::class.javaObjectType, this, key)

    fun JSObject.readBoolean(key: String): Boolean? = JsValues.getConvertedValue(Boolean::class.javaObjectType, this, key)

    fun JSObject.readDecimal(key: String): Decimal? = JsValues.getConvertedValue(BigDecimal::class.java, this, key)?.toDecimal()

    fun JSObject.readDouble(key: String): Double? = (JsValues.getConvertedValue(Double::class.javaObjectType, this, key))

    fun JSONArray.readJsonArray(): List<Any?> {
        // The list is created lazily, so an empty array yields the shared empty list rather than a
        // new one.
        var array: MutableList<Any?>? = null
        for (i in 0 until length()) {
            if (array == null) array = ArrayList<Any?>()
            val value = get(i)
            // JSONObject.NULL entries become Kotlin null.
            array!!.add(if (value == JSONObject.NULL) null else value)
        }
        return array ?: emptyList()
    }

    fun readJsonString(jsonObject: JSONObject?, key: String): String? = JsValues.getJsonValue(String::class.java, jsonObject, key)

    private fun BigDecimal.toDecimal(): Decimal = Decimal(this)
}
