/*
 * Holds the authorize request parameters and encodes them as a JSON string with the platform Json
 * helper and the generated serializer.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
internal data class AuthorizeRequestBody(
    val client_id: String,
    val redirect_uri: String,
    val response_type: String,
    val locale: String,
    val referrer: String?,
    val id_token: String?,
    val code: String?,
    val auth_type: String,
    val auth_flow_mode: String
) {
    companion object

    fun toJson(): String {
        return Json.encode(serializer(), this)
    }
}
