/*
 * Works out two values for a user-info screen: how many users are linked under a user, and that
 * user's subscription state. The family count queries the context for User entities whose parent
 * filter lists this user's id. The subscription state takes the day count from
 * daysBetween(paidTill, now): a positive count means a paid subscription. The two public extension
 * functions only forward to the private helpers.
 */
package ru.dalretra.mobile.domain.interactor.userinfo

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.ChangeTrackingFilter
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.DateUtils.daysBetween

private fun countUsersMatching(userContext: ManagedObjectContext, potentialFamilyMember: User): Int? {
    return when {
        // A user that already has a parent counts as a member, not an owner, so no query is run
        // and the result is null.
        potentialFamilyMember.parent != null -> null
        else -> userContext.count(
            FetchRequest(
                User::class,
                ChangeTrackingFilter(parent = listOf(potentialFamilyMember.id)),
                emptySet(),
                emptyList(),
                0,
                0
            )
        )
    }
}

private fun resolveSubscription(user: User, isSubscriptionEnabled: Boolean): UserVO.SubscriptionVO {
    val nowDate = PlatformDate()
    // A null paidTill gives null here, which falls through to the FREE branch.
    val daysUntilPaid: Int? = user.paidTill?.let { daysBetween(it, nowDate) }
    if (daysUntilPaid != null && daysUntilPaid > 0) {
        // 365 * 3 = 1095, so a count of 1094 keeps the real end date, while 1095 or more goes to
        // the open-ended branch below.
        val is36MonthsSubscriptionActive = daysUntilPaid < 365 * 3

        if (is36MonthsSubscriptionActive) {
            return UserVO.SubscriptionVO(
                type = UserVO.SubscriptionVO.Type.PREMIUM,
                paidTill = user.paidTill,
                isSubscriptionEnabled = isSubscriptionEnabled
            )
        } else {
            // Paid three years or more ahead: shown without an end date and always enabled
            return UserVO.SubscriptionVO(
                type = UserVO.SubscriptionVO.Type.PREMIUM,
                paidTill = null,
                isSubscriptionEnabled = true
            )
        }
    } else {
        return UserVO.SubscriptionVO(
            type = UserVO.SubscriptionVO.Type.FREE,
            isSubscriptionEnabled = isSubscriptionEnabled
        )
    }

}

fun ManagedObjectContext.countFamilyUsers(potentialFamilyMember: User): Int? =
    countUsersMatching(this, potentialFamilyMember)

fun User.subscriptionFor(isSubscriptionEnabled: Boolean): UserVO.SubscriptionVO =
    resolveSubscription(this, isSubscriptionEnabled)
