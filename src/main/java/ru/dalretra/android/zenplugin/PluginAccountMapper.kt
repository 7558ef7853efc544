/*
 * Converts an account object returned by plugin JavaScript into a PluginAccount. Each field is
 * read with JsValueReader helpers, and dates and period strings are normalized through DateHelper.
 * syncID may be one string or an array of strings. A missing company falls back to the plugin
 * manifest's company id. The result is always Either.Right, and parse failures are thrown as
 * exceptions instead.
 */
package ru.dalretra.android.zenplugin

import java.util.Date
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.plugin.PluginAccount
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.util.Either

class PluginAccountMapper(private val plugin: ZenPlugin) {
    /**
     * Converts the property to a Date, then passes it to DateHelper.getDayStart with arguments 0
     * and true. Yields null when that gives no date.
     */
    private fun parseDate(json: JSObject, name: String): PlatformDate? {
        return DateHelper.getDayStart(JsValues.getConvertedValue(Date::class.java, json, name) as Date?, 0, true)?.let { PlatformDate(it) }
    }

    /**
     * An empty property yields null. A string or an array of strings is whitespace-normalized item
     * by item, ids that normalize to empty are dropped, and each JS value is closed after reading.
     * Any other type throws "Wrong syncID object". If no ids remain, the result is null, not an
     * empty list.
     */
    @Throws(Exception::class)
    private fun parseSyncIds(json: JSObject): List<String>? {
        if (JsValues.isPropertyEmpty(json, "syncID")) return null
        var syncIdsJson = json.property("syncID")
        var resultSyncIds: MutableList<String>? = null
        if (syncIdsJson.isString()) {
            resultSyncIds = ArrayList()
            val id = ZenUtils.normalizeWhitespace(syncIdsJson.toString())!!
            if (id.isNotEmpty()) {
                resultSyncIds.add(id)
            }
            JsValues.closeValue(syncIdsJson)
        } else if (syncIdsJson.isArray()) {
            resultSyncIds = ArrayList()
            val array = syncIdsJson.toJSArray()
            for (anArray in array) {
                val id = ZenUtils.normalizeWhitespace(anArray.toString())!!
                if (id.isNotEmpty()) {
                    resultSyncIds.add(id)
                }
                JsValues.closeValue(anArray as JSValue)
            }
            JsValues.closeValue(array)
            JsValues.closeValue(syncIdsJson)
        } else {
            JsValues.closeValue(syncIdsJson)
            throw Exception("Wrong syncID object")
        }
        if (resultSyncIds.isEmpty()) return null
        return resultSyncIds
    }

    /**
     * JS names differ from PluginAccount's parameter names: startBalance becomes openingAmount,
     * startDate becomes openingDate and percent becomes interestRate. Both interval strings go
     * through DateHelper.normalizePeriod. An exception thrown from parseSyncIds propagates instead
     * of producing a Left.
     */
    @Throws(Exception::class)
    fun toAccount(json: JSObject): Either<String, PluginAccount> {
        val id = JsValueReader.readString(json, "id")
        val syncIds = parseSyncIds(json)
        // The manifest company id is used only when "company" reads as null.
        val company = JsValueReader.readString(json, "company") ?: plugin.manifest.companyId.toString()
        val startDate = parseDate(json, "startDate")
        val type = JsValueReader.readString(json, "type")
        val title = JsValueReader.readString(json, "title")
        val instrument = JsValueReader.readString(json, "instrument")
        val balance = JsValueReader.readDecimal(json, "balance")
        val available = JsValueReader.readDecimal(json, "available")
        val startBalance = JsValueReader.readDecimal(json, "startBalance")
        val creditLimit = JsValueReader.readDecimal(json, "creditLimit")
        val savings = JsValueReader.readBoolean(json, "savings")
        val capitalization = JsValueReader.readBoolean(json, "capitalization")
        val percent = JsValueReader.readFloat(json, "percent")
        val endDateOffset = JsValueReader.readInteger(json, "endDateOffset")
        val endDateOffsetInterval = DateHelper.normalizePeriod(JsValueReader.readString(json, "endDateOffsetInterval"))
        val payoffStep = JsValueReader.readInteger(json, "payoffStep")
        val payoffInterval = DateHelper.normalizePeriod(JsValueReader.readString(json, "payoffInterval"))
        val gracePeriodEndDate = parseDate(json, "gracePeriodEndDate")
        val totalAmountDue = JsValueReader.readDecimal(json, "totalAmountDue")
        // The first ten arguments are positional and must stay in the constructor's parameter
        // order; the rest are named.
        val zenAccount = PluginAccount(id, type, title, instrument, syncIds, company, balance, available, creditLimit,
            savings, openingAmount = startBalance, openingDate = startDate, capitalization = capitalization,
            interestRate = percent, endDateOffset = endDateOffset, endDateOffsetInterval = endDateOffsetInterval,
            payoffStep = payoffStep, payoffInterval = payoffInterval, gracePeriodEndDate = gracePeriodEndDate,
            totalAmountDue = totalAmountDue)
        return Either.Right(zenAccount)
    }
}
