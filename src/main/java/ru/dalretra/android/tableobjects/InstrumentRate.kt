/*
 * Moves one exchange-rate record for a base/quote instrument pair on a date between object fields,
 * ContentValues keyed by column name, and Cursor rows read by position. The companion lists the
 * columns of the instrument_rate table and maps each property key to its column. The id is
 * computed by InstrumentRate2.buildId from base, quote and date, both in ensureId and in the
 * import hook.
 */
package ru.dalretra.android.tableobjects

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.fasterxml.jackson.core.JsonGenerator
import app.budget.InstrumentRate2
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.platform.PlatformDate
import java.math.BigDecimal
import java.util.Date

class InstrumentRate : ObjectTable() {

    var baseInstrument: String? = null
    var quoteInstrument: String? = null
    var date: Date? = null
    var rate: BigDecimal? = null

    override fun writeJson(generator: JsonGenerator) {
    }

    // the id is derived from the instrument pair and the date
    override fun ensureId() {
        // Only a missing id is computed; an existing one is kept. The !! calls throw
        // NullPointerException if base, quote or date is still null, so all three must be set
        // before this runs.
        if (id == null) {
            id = InstrumentRate2.buildId(baseInstrument!!, quoteInstrument!!, PlatformDate(date!!))
        }
    }

    override fun fromContentValues(cv: ContentValues) {
        id = getValue(String::class.java, cv, "id")
        stamp = getValue(Long::class.java, cv, "changed")
        baseInstrument = getValue(String::class.java, cv, "baseInstrument")
        quoteInstrument = getValue(String::class.java, cv, "quoteInstrument")
        date = getValue(Date::class.java, cv, "date")
        rate = getValue(BigDecimal::class.java, cv, "rate")
    }

    /**
     * Columns are read by index, so the cursor's projection must follow the order of columns: 0
     * id, 1 changed, 2 baseInstrument, 3 quoteInstrument, 4 date, 5 rate.
     */
    override fun fromCursor(c: Cursor) {
        id = readCursorValue<String>(String::class.java, c, 0)
        stamp = readCursorValue<Long>(Long::class.java, c, 1)
        baseInstrument = readCursorValue<String>(String::class.java, c, 2)
        quoteInstrument = readCursorValue<String>(String::class.java, c, 3)
        date = readCursorValue<Date>(Date::class.java, c, 4)
        rate = readCursorValue<BigDecimal>(BigDecimal::class.java, c, 5)
    }

    /**
     * Keys match the names in columns and those read by fromContentValues, so its output can be
     * read back; stamp is stored under "changed".
     */
    override fun toContentValues(): ContentValues {
        val cv = ContentValues()
        putValue(cv, "id", id)
        putValue(cv, "changed", stamp)
        putValue(cv, "baseInstrument", baseInstrument)
        putValue(cv, "quoteInstrument", quoteInstrument)
        putValue(cv, "date", date)
        putValue(cv, "rate", rate)
        return cv
    }

    companion object {
        @JvmField
        val columns = arrayOf("id", "changed", "baseInstrument", "quoteInstrument", "date", "rate")

        @JvmField
        val columnForProperty: Map<PropertyKey, Array<String>> = mapOf(
                ManagedObject.idKey to arrayOf("id"),
                ManagedObject.changedKey to arrayOf("changed"),
                InstrumentRate2.getBaseInstrumentProperty() to arrayOf("baseInstrument"),
                InstrumentRate2.getQuoteInstrumentProperty() to arrayOf("quoteInstrument"),
                InstrumentRate2.getDateProperty() to arrayOf("date"),
                InstrumentRate2.getRateProperty() to arrayOf("rate")
        )

        @JvmStatic
        fun getSQLTable(): String {
            return "instrument_rate"
        }

        @JvmStatic
        fun onBeforeImportObject(sql: SQLiteDatabase, context: ObjectTable.Context, row: ContentValues): ContentValues {
            val baseInstrument = getValue(String::class.java, row, "baseInstrument")
            val quoteInstrument = getValue(String::class.java, row, "quoteInstrument")
            // The instrument values are written back exactly as getValue read them.
            row.put("baseInstrument", baseInstrument)
            row.put("quoteInstrument", quoteInstrument)
            row.put("id", InstrumentRate2.buildId(baseInstrument!!, quoteInstrument!!, PlatformDate(getValue(Date::class.java, row, "date"))))
            return row
        }
    }

}
