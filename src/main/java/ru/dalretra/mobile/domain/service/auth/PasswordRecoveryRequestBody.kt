/*
 * Pairs a login with a locale and encodes both, through the generated serializer, into one JSON
 * string.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
data class PasswordRecoveryRequestBody(
    val login: String,
    val locale: String
) {
    fun toJson(): String {
        return Json.encode(
            serializer(),
            this
        )
    }
}
