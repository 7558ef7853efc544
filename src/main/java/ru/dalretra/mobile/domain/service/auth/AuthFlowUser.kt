/*
 * Serializable record of an authenticated user and the provider used; created is serialized with
 * CalendarDateSerializer and defaults to null when absent.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.PlatformDate

@Serializable
data class AuthFlowUser(
    val id: String,
    val login: String?,
    val email: String?,
    val authenticationProvider: AuthenticationProvider,
    @Serializable(with = CalendarDateSerializer::class) val created: PlatformDate? = null,
)
