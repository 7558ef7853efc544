/*
 * Describes one purchasable subscription offer, with its period, count, price and an optional full
 * price.
 */
package ru.dalretra.mobile.data.payments

import amount.Amount
import app.budget.Instrument2 as Instrument

data class Subscription(
    val id: String,
    val title: String,
    val period: String,
    val count: Int,
    val price: Amount<Instrument.Data>,
    val fullPrice: Amount<Instrument.Data>?
)
