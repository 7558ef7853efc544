/*
 * Carries the outcome of a successful subscription, namely the date paid until.
 */
package ru.dalretra.mobile.data.payments

import ru.dalretra.mobile.platform.PlatformDate as Date2

data class SubscriptionResult(
    val paidTill: Date2
)
