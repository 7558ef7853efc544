/*
 * Declares a batch fetch of instrument rates and its serializable request; dates are kept as
 * transient platform values and sent as formatted strings under the fromDate and toDate keys.
 */
package ru.dalretra.mobile.domain.service.instrument

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.PlatformDate

interface InstrumentRateApi {
    suspend fun fetchRates(requests: List<Predicate>): Either<Throwable, List<InstrumentRateDto>>

    @Serializable
    data class Predicate(
        @SerialName("baseInstrument") val baseInstrumentId: String,
        @SerialName("quoteInstrument") val quoteInstrumentId: String,
        @Transient val fromDate: PlatformDate? = null,
        @Transient val toDate: PlatformDate? = null
    ) {
        // Computed once when the object is built, so a null date gives a null string.
        @SerialName("fromDate") private val fromDateString: String? = fromDate?.let(DateUtils::formatDate)
        @SerialName("toDate") private val toDateString: String? = toDate?.let(DateUtils::formatDate)
    }
}
