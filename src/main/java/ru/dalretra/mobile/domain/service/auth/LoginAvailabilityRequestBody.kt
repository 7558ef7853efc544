/*
 * Carries a login to check and turns it into a JSON string via Json.encode.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
data class LoginAvailabilityRequestBody(
    val login: String
) {
    fun toJson(): String = Json.encode(
        serializer(),
        this
    )
}
