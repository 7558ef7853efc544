package ru.dalretra.mobile.domain.interactor.subscription.subscribe

import amount.Amount

/**
 * Generated equality and hashing compare all six fields, including nullable fullPrice.
 */
data class SubscriptionVO(
    val id: String,
    val name: String,
    val price: Amount,
    val hint: String,
    val fullPrice: Amount?,
    val isDefault: Boolean
)
