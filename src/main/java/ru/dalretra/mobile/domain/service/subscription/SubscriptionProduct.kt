/*
 * Models a subscription product and converts lists of them to and from JSON text. parse first
 * decodes the product's own serialized array format. If that throws a SerializationException, it
 * reads the response item list instead and builds each product from it, filling in the currency,
 * billing, title and trial pricing. Both branches then give FREE billing to any trial product that
 * has no billing. toJson writes with the same array serializer that parse tries first.
 */
package ru.dalretra.mobile.domain.service.subscription

import java.util.Locale.ROOT
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Transient
import kotlinx.serialization.builtins.ArraySerializer
import app.budget.Instrument2
import amount.Amount
import ru.dalretra.mobile.domain.period.PeriodLength
import ru.dalretra.mobile.domain.period.PeriodUnit
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.current

@Serializable
data class SubscriptionProduct(
    val id: String,
    val title: String,
    val period: PeriodLength,
    val price: Amount<Instrument2.Data>,
    val fullPrice: Amount<Instrument2.Data>?,
    val fullPriceProductId: String?,
    val introductoryPrice: Amount<Instrument2.Data>?,
    val introductoryPricePeriod: PeriodLength?,
    val isFallback: Boolean,
    val isFocusOnPrice: Boolean,
    val billing: Billing?
) {
    enum class Billing(val presentation: String) {
        FREE("free"),
        WEB("web"),
        STORE("store"),
        APP_STORE("appStore"),
        GOOGLE_PLAY("googlePlay"),
        APP_GALLERY("appGallery");

        companion object {
            /**
             * Matching ignores case on both sides, so "GooglePlay" yields GOOGLE_PLAY. A null or
             * unknown presentation returns null.
             */
            fun fromPresentation(presentation: String?) = values().firstOrNull {
                it.presentation.lowercase(ROOT) == presentation?.lowercase(ROOT)
            }
        }
    }

    /**
     * Derived only from the id text, case-insensitively, not from period.
     */
    val isLifetime: Boolean = id.lowercase(ROOT).contains("10yearssubscription")
    val isRenewable: Boolean = id.lowercase(ROOT).contains("renewable")

    /**
     * A product is a trial if billing is FREE or if its id equals the trial id, ignoring case.
     */
    @Transient
    val isTrial: Boolean = billing == Billing.FREE || id.lowercase(ROOT) == "7dayssubscriptiontrial"

    @Transient
    val periodLength: Int = when {
        isTrial -> period.days
        introductoryPrice != null && introductoryPricePeriod != null -> introductoryPricePeriod.days
        else -> 0
    }

    companion object {
        fun parse(string: String?) = string?.let {
            try {
                // A null input string makes parse return null.
                Json.decode(ArraySerializer(serializer()), it).toList()
            } catch (exception: SerializationException) {
                // Fall back to the response item format
                SubscriptionProductResponseBodyItem.parseList(it)?.let { value ->
                    val currency = value.firstOrNull { item -> item.price != null }?.price?.instrument ?: Instrument2.Data("2", "RUB", "\u20BD")
                    value.map { item ->
                        val billing = Billing.fromPresentation(item.billing) ?: if (item.isFree) Billing.FREE else null
                        val price = item.price ?: Amount(Decimal.zero, currency)
                        SubscriptionProduct(
                            id = item.id,
                            title = item.title?.get(Locale2.current().language) ?: item.title?.get("en") ?: "",
                            period = PeriodLength(PeriodUnit.Companion.fromString(item.period), item.count),
                            price = price,
                            fullPrice = item.fullPrice,
                            fullPriceProductId = item.replace,
                            introductoryPrice = item.introductoryPrice ?: if (item.freeTrialPeriodInDays > 0 && billing != Billing.FREE) price.copy(Decimal.zero) else null,
                            introductoryPricePeriod = item.introductoryPricePeriod ?: if (item.freeTrialPeriodInDays > 0 && billing != Billing.FREE) {
                                PeriodLength(PeriodUnit.DAY, item.freeTrialPeriodInDays)
                            } else {
                                null
                            },
                            isFallback = item.isFallback,
                            isFocusOnPrice = item.isFocusOnPrice,
                            billing = billing
                        )
                    }
                }
            }
        }?.map {
            // Runs on results from both decoding branches.
            if (it.billing == null && it.isTrial) it.copy(billing = SubscriptionProduct.Billing.FREE) else it
        }

        /**
         * Returns null instead of throwing when serialization fails.
         */
        fun toJson(subscriptions: List<SubscriptionProduct>) = try {
            Json.encode(ArraySerializer(serializer()), subscriptions.toTypedArray())
        } catch (exception: SerializationException) {
            null
        }
    }
}
