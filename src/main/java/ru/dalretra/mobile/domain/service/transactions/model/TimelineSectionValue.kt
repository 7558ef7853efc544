/*
 * Orders timeline sections by date, latest first, and breaks ties by section type in enum
 * declaration order; equals and hashCode use the same two fields, so a zero comparison means the
 * values are equal.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import ru.dalretra.mobile.platform.PlatformDate

class TimelineSectionValue(
    private val date: PlatformDate,
    val type: SectionType
) : Comparable<TimelineSectionValue> {
    /**
     * Example: two sections on the same date put HEADER before DATE; when the dates differ, the
     * type is never consulted.
     */
    fun compareWithOrder(other: TimelineSectionValue): Int {
        val result = other.date.compareTo(date)
        return if (result != 0) result else type.compareTo(other.type)
    }

    override fun compareTo(other: TimelineSectionValue) = compareWithOrder(other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelineSectionValue) return false

        if (date != other.date) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "TimelineSectionValue(date=$date, type=$type)"
    }

    enum class SectionType {
        HEADER,
        FUTURE_SEPARATOR,
        BANNERS,
        NOTIFICATIONS,
        DATE,
        FOOTER,
        NONE
    }
}
