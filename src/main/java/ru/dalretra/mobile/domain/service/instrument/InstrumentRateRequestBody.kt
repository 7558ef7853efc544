/*
 * Wraps a list of rate predicates as a serializable request body and encodes itself to a JSON
 * string.
 */
package ru.dalretra.mobile.domain.service.instrument

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
internal data class InstrumentRateRequestBody(private val predicates: List<InstrumentRateApi.Predicate>) {

    fun toJson(): String = Json.encode(serializer(), this)

}
