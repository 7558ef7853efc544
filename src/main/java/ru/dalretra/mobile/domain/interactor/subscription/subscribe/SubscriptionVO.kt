/*
 * Describes one purchasable subscription option with its price, optional full price and default
 * flag; data-class equality compares all six properties.
 */
package ru.dalretra.mobile.domain.interactor.subscription.subscribe

import amount.Amount
import app.budget.Instrument2

data class SubscriptionVO(
    val id: String,
    val name: String,
    val price: Amount<Instrument2.Data>,
    val hint: String,
    val fullPrice: Amount<Instrument2.Data>?,
    val isDefault: Boolean
)
