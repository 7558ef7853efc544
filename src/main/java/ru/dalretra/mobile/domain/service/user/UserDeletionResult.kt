/*
 * Serializable result of a user deletion request, carrying only the renewable-subscription flag.
 */
package ru.dalretra.mobile.domain.service.user

import kotlinx.serialization.Serializable

@Serializable
data class UserDeletionResult(
    val hasRenewableSubscription: Boolean
)
