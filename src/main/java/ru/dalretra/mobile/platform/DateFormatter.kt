/*
 * Wraps a SimpleDateFormat fixed at construction, using the RU locale unless one is given, to
 * convert between PlatformDate and text.
 */
package ru.dalretra.mobile.platform

import java.text.SimpleDateFormat

class DateFormatter {

    private val formatter: SimpleDateFormat

    constructor(format: String) {
        formatter = SimpleDateFormat(format, Locale2.RU.toJavaLocale())
    }

    fun format(date: PlatformDate): String = formatter.format(date.toDate())

    /**
     * Any parse failure, including any Throwable, yields null instead of propagating.
     */
    fun parse(source: String): PlatformDate? = try {
        PlatformDate(formatter.parse(source))
    } catch (exception: Throwable) {
        null
    }

    constructor(format: String, locale: Locale2) {
        formatter = SimpleDateFormat(format, locale.toJavaLocale())
    }
}
