/*
 * Holds a time of day plus an offset in milliseconds, and converts it to and from text in the form
 * "HH:MM". The text is followed by "±" and the offset when the offset is positive. Equality covers
 * all three fields, so parsed times match constants by value.
 */
package ru.dalretra.android.infrastructure.notification

class NotificationTime(private val hour: Int, private val minute: Int, private val offsetMillis: Int) {

    override fun toString(): String = "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}${
        if (offsetMillis > 0) "${Typography.plusMinus}$offsetMillis" else ""
    }"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationTime) return false
        if (hour != other.hour) return false
        if (minute != other.minute) return false
        if (offsetMillis != other.offsetMillis) return false
        return true
    }

    override fun hashCode(): Int {
        var result = hour
        result = 31 * result + minute
        result = 31 * result + offsetMillis
        return result
    }

    companion object {
        fun parse(string: String?): NotificationTime? {
            if (string == null) {
                return null
            }
            val hour = string.substring(0, 2).toInt()
            val minutes = string.substring(3, 5).toInt()
            // Index 5 holds the "±" sign, so the offset starts at 6. For example, "21:00±3600000"
            // gives 21, 0 and 3600000, while a malformed non-null string throws.
            val millis = if (string.length > 5) string.substring(6, string.length).toInt() else 0
            return NotificationTime(hour, minutes, millis)
        }
    }
}
