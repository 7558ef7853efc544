/*
 * Holds a receipt as serializable data with a required total and date, optional payee details, a
 * cash/card split and line items. Every money value goes through DecimalSerializer, which is
 * imported under the alias ChartValue.
 */
package ru.dalretra.mobile.data.dto

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.DecimalSerializer as ChartValue
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Optional fields missing from the input decode as null, and a missing instrument decodes as 2.
 */
@Serializable
data class Receipt(
    @Serializable(with = ChartValue::class)
    val sum: Decimal,
    @Serializable(with = CalendarDateSerializer::class)
    val date: PlatformDate,
    val inn: String? = null,
    val payee: String? = null,
    val address: String? = null,
    @Serializable(with = ChartValue::class)
    val cashSum: Decimal? = null,
    @Serializable(with = ChartValue::class)
    val cardSum: Decimal? = null,
    val items: List<Item>? = null,
    val instrument: Int = 2,
) {
    /**
     * None of the four fields has a default, so decoding fails if any of them is missing.
     */
    @Serializable
    data class Item(
        val name: String,
        @Serializable(with = ChartValue::class)
        val price: Decimal,
        @Serializable(with = ChartValue::class)
        val sum: Decimal,
        @Serializable(with = ChartValue::class)
        val quantity: Decimal,
    )
}
