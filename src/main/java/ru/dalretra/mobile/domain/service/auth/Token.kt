/*
 * Holds an access token with an optional refresh token and an optional expiry date, and is
 * serializable, with the date converted by CalendarDateSerializer.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.CalendarDateSerializer
import ru.dalretra.mobile.platform.PlatformDate

@Serializable
data class Token(
    val accessToken: String,
    val refreshToken: String?,
    @Serializable(with = CalendarDateSerializer::class)
    val expirationDate: PlatformDate?
)
