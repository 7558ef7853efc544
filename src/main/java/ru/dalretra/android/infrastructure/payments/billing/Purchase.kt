package ru.dalretra.android.infrastructure.payments.billing

/**
 * A store purchase.
 *
 * @property orderId Order identifier
 * @property sku SKU
 * @property purchaseTime When a purchase was performed
 * @property originalJson Original JSON of a purchase
 */
data class Purchase(
    val orderId: String,
    val sku: String,
    val purchaseTime: Long,
    val originalJson: String
)
