/*
 * Adds success and failure flags to Play Billing results; success means the response code is OK.
 */
package ru.dalretra.android.infrastructure.payments.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

val BillingResult.isSuccess: Boolean
    get() = responseCode == BillingClient.BillingResponseCode.OK

val BillingResult.isFailure: Boolean
    get() = !isSuccess
