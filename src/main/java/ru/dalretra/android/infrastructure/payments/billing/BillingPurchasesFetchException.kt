/*
 * Marks a failed purchases fetch; it adds only its own type to BillingException.
 */
package ru.dalretra.android.infrastructure.payments.billing

class BillingPurchasesFetchException(
    responseCode: BillingException.ResponseCode,
    message: String,
    cause: Throwable?
) : BillingException(responseCode, message, cause)
