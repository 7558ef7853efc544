/*
 * Models the JSON body returned when a token is issued, decoded by kotlinx.serialization from
 * snake_case keys.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * refresh_token and expires_in may be null but have no default value, while registered and user_id
 * default to null.
 */
@Serializable
internal data class TokenResponseBody(
    @SerialName("access_token") val access_token: String,
    @SerialName("token_type") val token_type: String,
    @SerialName("refresh_token") val refresh_token: String?,
    @SerialName("expires_in") val expires_in: Long?,
    @SerialName("registered") val registered: Boolean? = null,
    @SerialName("user_id") val user_id: Long? = null,
)
