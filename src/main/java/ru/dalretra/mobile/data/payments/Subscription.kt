package ru.dalretra.mobile.data.payments

import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.Instrument

data class Subscription(
    val id: String,
    val title: String,
    val period: String,
    val count: Int,
    val price: Amount<Instrument.Data>,
    val fullPrice: Amount<Instrument.Data>?
)
