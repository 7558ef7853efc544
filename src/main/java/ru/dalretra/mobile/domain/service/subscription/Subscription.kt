package ru.dalretra.mobile.domain.service.subscription

/**
 * A subscription the user holds: its store product (sku), the store's transaction and the billing
 * it was bought through.
 */
data class Subscription(
    val id: String,
    val sku: String,
    val transactionId: String,
    val billing: SubscriptionProduct.Billing?,
    val isActive: Boolean
)
