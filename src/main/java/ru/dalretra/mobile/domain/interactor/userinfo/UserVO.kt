/*
 * Immutable view values for a user: name, email, subscription state, an optional family count,
 * last sync date and sign-in provider; a subscription has no end date and is enabled unless given
 * otherwise.
 */
package ru.dalretra.mobile.domain.interactor.userinfo

import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.platform.PlatformDate

data class UserVO(
    val name: String?,
    val email: String?,
    val subscription: SubscriptionVO,
    val familyUsersCount: Int?,
    val lastSyncDate: PlatformDate?,
    val authenticationProvider: AuthenticationProvider
) {
    data class SubscriptionVO(
        val type: Type,
        val paidTill: PlatformDate? = null,
        val isSubscriptionEnabled: Boolean = true
    ) {
        enum class Type {
            FREE,
            PREMIUM
        }
    }
}
