/*
 * Carries client credentials, a grant type and optional login, code and profile fields, and
 * encodes them as a JSON string.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
internal data class TokenByLoginPasswordRequestBody(
    val client_id: String,
    val client_secret: String,
    val redirect_uri: String,
    val grant_type: String,
    val username: String?,
    val password: String?,
    val code: String?,
    val email: String?,
    val locale: String?,
    val referrer: String?
) {
    fun toJson(): String {
        // Hands this class's generated serializer, together with the instance itself, to
        // Json.encode.
        return Json.encode(serializer(), this)
    }
}
