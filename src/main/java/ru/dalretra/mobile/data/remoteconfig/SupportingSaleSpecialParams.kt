/*
 * Remote-config parameters for a special supporting sale: two amounts, a link and a date window
 * whose string dates are serialized under dateFrom and dateTo.
 */
package ru.dalretra.mobile.data.remoteconfig

import app.budget.Instrument2 as Instrument
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import amount.Amount
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.PlatformDate

@Serializable
data class SupportingSaleSpecialParams(
    val displayedAmount: Amount<Instrument.Data>,
    val amount: Amount<Instrument.Data>,
    @SerialName("dateFrom")
    val _dateFrom: String,
    @SerialName("dateTo")
    val _dateTo: String,
    val link: String
) {
    // Parsed from the serialized date strings, not serialized themselves
    @Transient
    val dateFrom: PlatformDate = DateFactory.parse(_dateFrom)

    /**
     * Like dateFrom, this is computed once when the object is built, so later reads never re-parse
     * the string.
     */
    @Transient
    val dateTo: PlatformDate = DateFactory.parse(_dateTo)
}
