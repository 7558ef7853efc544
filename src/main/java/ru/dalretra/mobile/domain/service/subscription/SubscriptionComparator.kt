package ru.dalretra.mobile.domain.service.subscription

/**
 * Orders the user's subscriptions: active ones first; otherwise the order stays as the server gave it.
 */
class SubscriptionComparator : Comparator<Subscription> {
    override fun compare(a: Subscription, b: Subscription): Int = compareValues(b.isActive, a.isActive)
}
