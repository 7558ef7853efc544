/*
 * Holds remote-config parameters for a timed promotion; the raw number and date strings are
 * deserialized, and typed values are derived from them at construction.
 */
package ru.dalretra.mobile.data.remoteconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DateFactory

@Serializable
data class BlackFridaySpecialParams(
    @SerialName(value = "amountRub")
    val _amountRub: Double,
    @SerialName(value = "dateFrom")
    val _dateFrom: String,
    @SerialName(value = "dateTo")
    val _dateTo: String,
    val link: String
) {

    /**
     * Derived from the constructor fields and excluded from serialization, so the serialized form
     * keeps only the raw values.
     */
    @Transient
    val amountRub = Decimal(_amountRub)
    @Transient
    val dateFrom = DateFactory.parse(_dateFrom)
    @Transient
    val dateTo = DateFactory.parse(_dateTo)
}
