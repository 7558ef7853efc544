/*
 * Lists the units a period can be measured in, serialized under lowercase names. fromString
 * accepts any letter case and throws IllegalArgumentException for any other text.
 */
package ru.dalretra.mobile.domain.period

import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PeriodUnit {
    @SerialName("day")
    DAY,

    @SerialName("week")
    WEEK,

    @SerialName("month")
    MONTH,

    @SerialName("year")
    YEAR;

    companion object {
        /**
         * Locale.ROOT keeps lowercasing independent of the device locale.
         */
        fun fromString(string: String): PeriodUnit = when (string.lowercase(Locale.ROOT)) {
            "day" -> DAY
            "week" -> WEEK
            "month" -> MONTH
            "year" -> YEAR
            else -> throw IllegalArgumentException("unexpected PeriodUnit string $string")
        }
    }
}
