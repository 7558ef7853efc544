/*
 * Marks a failed billing service setup; it adds only its own type to BillingException.
 */
package ru.dalretra.android.infrastructure.payments.billing

class BillingServiceSetupException(
    responseCode: BillingException.ResponseCode,
    message: String,
    cause: Throwable?
) : BillingException(responseCode, message, cause)
