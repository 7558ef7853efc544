/*
 * Holds one exchange rate read from JSON as two instrument ids, a date string and a Double, and
 * derives id texts, a PlatformDate and a Decimal once on construction.
 */
package ru.dalretra.mobile.domain.service.instrument

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.PlatformDate

@Serializable
data class InstrumentRateDto(
    @SerialName("baseInstrument")
    private val _baseInstrumentId: Long,
    @SerialName("quoteInstrument")
    private val _quoteInstrumentId: Long,
    @SerialName("date")
    private val _date: String,
    @SerialName("rate")
    private val _rate: Double
) {
    /**
     * Transient fields are computed from the private ones and excluded from serialization.
     */
    @Transient
    val baseInstrumentIdText = _baseInstrumentId.toString()

    @Transient
    val quoteInstrumentIdText = _quoteInstrumentId.toString()

    @Transient
    val parsedDate: PlatformDate = DateFactory.parse(_date)

    @Transient
    val rateDecimal = Decimal(_rate)
}
