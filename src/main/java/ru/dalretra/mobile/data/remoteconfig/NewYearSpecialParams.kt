package ru.dalretra.mobile.data.remoteconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.dalretra.mobile.platform.DateFactory

@Serializable
data class NewYearSpecialParams(
    @SerialName(value = "dateFrom")
    val _dateFrom: String,
    @SerialName(value = "dateTo")
    val _dateTo: String
) {

    /**
     * Parsed once at construction; never serialized back.
     */
    @Transient
    val dateFrom = DateFactory.parse(_dateFrom)
    @Transient
    val dateTo = DateFactory.parse(_dateTo)
}
