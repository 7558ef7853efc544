/*
 * Carries the cheapest subscription price for the lock screen, or null when there is none;
 * equality and hashing depend only on that amount, and null hashes to 0.
 */
package ru.dalretra.mobile.domain.interactor.subscription.subscribelock

import amount.Amount
import app.budget.Instrument2

class SubscribeLockVO(
    val cheapestSubscription: Amount<Instrument2.Data>?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubscribeLockVO) return false

        if (cheapestSubscription != other.cheapestSubscription) return false

        return true
    }

    override fun hashCode(): Int {
        return cheapestSubscription?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "SubscribeLockVO(cheapestSubscription=$cheapestSubscription)"
    }
}
