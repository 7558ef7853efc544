/*
 * Lists the ways a subscription purchase can fail; only Unknown carries extra detail, a message
 * string.
 */
package ru.dalretra.mobile.data.payments

sealed class SubscriptionError {
    class Cancelled : SubscriptionError()
    class ApiError : SubscriptionError()
    class Unknown(val message: String) : SubscriptionError()
    class InvalidProduct : SubscriptionError()
    class AlreadyPaid : SubscriptionError()
}
