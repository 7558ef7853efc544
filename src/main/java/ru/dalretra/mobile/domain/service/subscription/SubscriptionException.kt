package ru.dalretra.mobile.domain.service.subscription

/**
 * Why a store purchase did not complete.
 */
sealed class SubscriptionException(message: String? = null) : Throwable(message) {
    /** The server did not accept the purchase receipt. */
    class VerificationFailed : SubscriptionException()

    /** The receipt was accepted but no user is signed in. */
    class NotAuthorized : SubscriptionException()

    /** The store's details of the product could not be loaded. */
    class ProductsNotLoaded : SubscriptionException()

    class Message(message: String) : SubscriptionException(message)
}
