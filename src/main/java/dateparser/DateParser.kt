package dateparser

import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Reads a date written in a message by its pattern. The year, month and day that the pattern
 * leaves out are those of [defaultDate]; text that does not match the pattern throws
 * [java.text.ParseException].
 */
object DateParser {
    fun parse(source: String, pattern: String, locale: Locale2, defaultDate: PlatformDate): PlatformDate {
        val default = Calendar.getInstance()
        default.time = defaultDate.date
        val parsed = Calendar.getInstance()
        parsed.time = if (pattern.contains('y')) SimpleDateFormat(pattern, locale.toJavaLocale()).parse(source)!!
            else SimpleDateFormat("yyyy $pattern", locale.toJavaLocale()).parse("${default.get(Calendar.YEAR)} $source")!!
        if (!pattern.contains('y')) parsed.set(Calendar.YEAR, default.get(Calendar.YEAR))
        if (!pattern.contains('M')) parsed.set(Calendar.MONTH, default.get(Calendar.MONTH))
        if (!pattern.contains('d')) parsed.set(Calendar.DAY_OF_MONTH, default.get(Calendar.DAY_OF_MONTH))
        return PlatformDate(parsed.time)
    }
}
