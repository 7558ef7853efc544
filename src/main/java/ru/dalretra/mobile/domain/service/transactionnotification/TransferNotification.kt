/*
 * Immutable transfer notification data: the outcome amount and its account, an optional income
 * amount, the income account and an optional savings total.
 */
package ru.dalretra.mobile.domain.service.transactionnotification

import amount.Amount

data class TransferNotification(
    val transaction: String,
    val outcome: Amount<*>,
    val outcomeAccountTitle: String,
    val income: Amount<*>?,
    val incomeAccountTitle: String,
    val savings: Amount<*>?,
) : TransactionNotificationMarker
