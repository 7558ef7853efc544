/*
 * Bundles a user, a registration flag and a token, encodes them to JSON, and decodes them back,
 * giving null for missing input.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
data class Session(
    val user: AuthFlowUser,
    val isRegistered: Boolean,
    val token: Token
) {

    fun toJson(): String {
        return Json.encode(
            serializer(),
            this
        )
    }

    companion object {

        fun fromJson(json: String?): Session? {
            if (json == null) {
                return null
            }

            // Anything Json.decode throws becomes null, so callers get the same result for absent
            // and unreadable input.
            return runCatching {
                Json.decode(
                    serializer(),
                    json
                )
            }.getOrNull()
        }
    }
}

// Another name under which the code imports the session.
typealias Session2 = Session
