/*
 * Holds a decoded user profile and converts it into the AuthFlowUser used by the auth flow; every
 * field has a default value.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.PlatformDate

@Serializable
data class User(
    @SerialName("id") val id: Long = 0,
    @SerialName("created") val created: Long? = null,
    @SerialName("login") val login: String? = null,
    @SerialName("email") val email: String? = null,
    @SerialName("grantType") val grantType: String? = null,
    @SerialName("isConsentToMailing") val isConsentToMailing: Boolean? = null,
) {
    /**
     * Any id that is not positive, including the default 0, becomes an empty string, so 42 maps to
     * "42" and 0 maps to "". A null grantType is still passed on to
     * AuthenticationProvider.fromGrantType.
     */
    fun toAuthUser(): AuthFlowUser {
        return AuthFlowUser(
                id = if (id > 0) id.toString() else "",
                login = login,
                email = email,
                authenticationProvider = AuthenticationProvider.fromGrantType(grantType),
                // created is in seconds, PlatformDate takes milliseconds
                created = created?.let { PlatformDate(it * 1000) },
        )
    }
}
