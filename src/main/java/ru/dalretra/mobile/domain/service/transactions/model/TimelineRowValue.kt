/*
 * Orders timeline rows: later dates first, then row type in enum declaration order, then later
 * creation time first, then uuid. equals and hashCode use the same four fields, so while expanded
 * is false two values compare as zero exactly when they are equal.
 */
package ru.dalretra.mobile.domain.service.transactions.model

import ru.dalretra.mobile.platform.PlatformDate

class TimelineRowValue(
    val date: PlatformDate,
    val type: RowType,
    private val created: Long,
    val uuid: String? = null
) : Comparable<TimelineRowValue> {
    private var expanded = false
    /**
     * Example: with the same date and created value, a HEADER row compared against a TRANSACTION
     * row returns a negative result, since HEADER is declared first. When uuids decide, a null
     * uuid sorts before any non-null one and two nulls tie.
     */
    private fun compareFields(value: TimelineRowValue): Int {
        var result = value.date.compareTo(date)
        if (result != 0) return result
        result = type.compareTo(value.type)
        if (result != 0) return result
        result = value.created.compareTo(created)
        if (result != 0) return result
        return when {
            expanded -> compareValues(value.uuid, uuid)
            uuid != null && value.uuid != null -> uuid.compareTo(value.uuid)
            uuid == value.uuid -> 0
            uuid == null -> -1
            else -> 1
        }
    }

    /**
     * Negates the field comparison when expanded is set, reversing the whole order.
     */
    fun compareWithOrder(other: TimelineRowValue): Int {
        val order = expanded
        val value = compareFields(other)
        return if (order) -value else value
    }

    override fun compareTo(other: TimelineRowValue) = compareWithOrder(other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelineRowValue) return false

        if (date != other.date) return false
        if (type != other.type) return false
        if (created != other.created) return false
        if (uuid != other.uuid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + created.hashCode()
        result = 31 * result + (uuid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TimelineRowValue(date=$date, type=$type, created=$created, uuid=$uuid)"
    }


    enum class RowType {
        HEADER,
        FUTURE_SEPARATOR,
        BANNER,
        NOTIFICATION,
        REMINDER_MARKER,
        TRANSACTION,
        FOOTER
    }
}
