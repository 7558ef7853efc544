/*
 * Describes one subscription product as decoded from a JSON array, with defaults for absent keys,
 * and turns a raw JSON string into a list of such items, or null when there is no input or it
 * fails to decode.
 */
package ru.dalretra.mobile.domain.service.subscription

import amount.Amount
import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ArraySerializer
import ru.dalretra.mobile.domain.period.PeriodLength
import ru.dalretra.mobile.platform.Json
import app.budget.Instrument2 as Instrument

@Serializable
data class SubscriptionProductResponseBodyItem(
        @SerialName(value = "id") val id: String,
        val period: String,
        val count: Int,
        val replace: String? = null,
        val isFree: Boolean = false,
        val isFallback: Boolean = false,
        val title: Map<String, String>? = null,
        val isFocusOnPrice: Boolean = true,
        val price: Amount<Instrument.Data>? = null,
        val fullPrice: Amount<Instrument.Data>? = null,
        val freeTrialPeriodInDays: Int = 0,
        val billing: String? = null,
        val introductoryPrice: Amount<Instrument.Data>? = null,
        val introductoryPricePeriod: PeriodLength? = null
) {
    companion object {
        /**
         * Null input gives null, "[]" gives an empty list, and a SerializationException gives
         * null; any other exception from decode propagates.
         */
        fun parseList(s: String?): List<SubscriptionProductResponseBodyItem>? =
                s?.let {
                    try {
                        // ArraySerializer needs the class reference to build a typed array from
                        // the generated serializer; toList then copies it into a List.
                        Json.decode(ArraySerializer(SubscriptionProductResponseBodyItem::class, serializer()), s).toList()
                    } catch (error: SerializationException) {
                        null
                    }
                }
    }
}
