/*
 * Wraps the user's paid-till date for the unlock view; equality and hashing use only that date, so
 * instances whose dates are equal, or both null, compare equal and hash alike.
 */
package ru.dalretra.mobile.domain.interactor.subscription.subscribelock

import ru.dalretra.mobile.platform.PlatformDate

class SubscribeUnlockVO(
    val paidTill: PlatformDate?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubscribeUnlockVO) return false

        if (paidTill != other.paidTill) return false

        return true
    }

    override fun hashCode(): Int {
        return paidTill?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "SubscribeUnlockVO(paidTill=$paidTill)"
    }
}
