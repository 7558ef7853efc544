/*
 * Marks a failed product fetch; it adds only its own type to BillingException.
 */
package ru.dalretra.android.infrastructure.payments.billing

class BillingProductsFetchException(
    responseCode: BillingException.ResponseCode,
    message: String,
    cause: Throwable?
) : BillingException(responseCode, message, cause)
