package ru.dalretra.mobile.domain.service.subscription

import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider

/**
 * A user that a restored store purchase belongs to.
 */
data class SubscriptionUser(
    val id: String,
    val authenticationProvider: AuthenticationProvider,
    val title: String?,
    val isDeleted: Boolean
)
