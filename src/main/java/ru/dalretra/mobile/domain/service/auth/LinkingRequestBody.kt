/*
 * Serializable linking request that is turned into a string through json.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
data class LinkingRequestBody(
    val user: User?
) {

    val json: String
        get() = Json.encode(serializer(), this)

    /**
     * Inside this class this nested User shadows the package User, so user holds id, login and
     * password.
     */
    @Serializable
    data class User(
        val id: String,
        val login: String,
        val password: String
    )
}
