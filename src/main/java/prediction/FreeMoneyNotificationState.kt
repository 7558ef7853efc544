/*
 * Stores two dates as epoch milliseconds, an on/off flag and a numeric limit, and converts them to
 * and from JSON. Callers read and write the dates as PlatformDate, but the class keeps only the
 * millisecond values, converting on every get and set. fromJson decodes a string and also keeps
 * that raw string in a transient field. toJson writes the four stored fields back out.
 */
package prediction

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.PlatformDate

/**
 * The serial name and the _nextDate/_furtherDate keys set the JSON layout, so renaming them would
 * stop JSON written earlier from decoding.
 */
@Serializable
@SerialName("ru.dalretra.mobile.domain.interactor.prediction.model.PredictionSettings")
class FreeMoneyNotificationState(
        @SerialName("_nextDate") private var nextDate: Long,
        @SerialName("_furtherDate") private var furtherDate : Long,
        private var notificationsEnabled: Boolean = true,
        private var limit: Double = 0.0
) {
    fun getFurtherDate(): PlatformDate {
        // The result of fromMillis is forced non-null with !!, so a null from the factory throws
        // here instead of returning null.
        return DateFactory.fromMillis(furtherDate)!!
    }

    fun getLimit(): Double {
        return limit
    }

    fun getNextDate(): PlatformDate {
        return DateFactory.fromMillis(nextDate)!!
    }

    fun isNotificationsEnabled(): Boolean {
        return notificationsEnabled
    }

    // Raw JSON this state was parsed from; not part of the serialized form
    @Transient
    private var serialized: String = ""

    fun setFurtherDate(value: PlatformDate) {
        // Only the millisecond value is kept, so equality and hashing later compare these longs,
        // not PlatformDate objects.
        furtherDate = DateUtils2.toMillis(value)
    }

    fun setNextDate(value: PlatformDate) {
        nextDate = DateUtils2.toMillis(value)
    }

    fun setNotificationsEnabled(value: Boolean) {
        notificationsEnabled = value
    }

    fun setSerialized(value: String) {
        serialized = value
    }

    /**
     * Converts both dates to milliseconds and the Decimal limit to Double; the limit defaults to
     * zero and the flag to true.
     */
    constructor(nextDate: PlatformDate, furtherDate: PlatformDate, notificationsEnabled: Boolean = true, limit: Decimal = Decimal.zero) : this(
            nextDate = DateUtils2.toMillis(nextDate),
            furtherDate = DateUtils2.toMillis(furtherDate),
            notificationsEnabled = notificationsEnabled,
            limit = limit.toDouble()
    )

    fun toJson(): String {
        return Json.encode(FreeMoneyNotificationState.serializer(), this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FreeMoneyNotificationState) return false

        if (nextDate != other.nextDate) return false
        if (furtherDate != other.furtherDate) return false
        if (notificationsEnabled != other.notificationsEnabled) return false
        // The raw serialized string takes no part in equality, so two states decoded from
        // differently formatted JSON with the same fields are equal.
        if (limit.compareTo(other.limit) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = nextDate.hashCode()
        result = 31 * result + furtherDate.hashCode()
        result = 31 * result + (if (notificationsEnabled) 1 else 0)
        // Hashes the same four fields that equals compares, so equal states get equal hashes.
        result = 31 * result + limit.hashCode()
        return result
    }

    override fun toString(): String {
        // Prints the dates as raw milliseconds, under the JSON key names.
        return "PredictionSettings(_nextDate=$nextDate, _furtherDate=$furtherDate, notificationsEnabled=$notificationsEnabled, limit=$limit)"
    }


    companion object {
        fun fromJson(json: String?): FreeMoneyNotificationState? {
            // Null input gives null rather than an exception.
            if (json == null) {
                return null
            } else {
                val result: FreeMoneyNotificationState = Json.decode(FreeMoneyNotificationState.serializer(), json)
                // Keeps the exact source text alongside the decoded fields.
                result.setSerialized(json)
                return result
            }
        }
    }
}
