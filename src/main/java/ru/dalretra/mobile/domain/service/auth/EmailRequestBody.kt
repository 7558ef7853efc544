/*
 * Nests an email and a mailing-consent flag under a user field, then encodes the whole body as
 * JSON through the platform Json helper.
 */
package ru.dalretra.mobile.domain.service.auth

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.Json

@Serializable
internal data class EmailRequestBody(
    val user: User
) {
    @Serializable
    data class User(
        val email: String?,
        val isConsentToMailing: Boolean
    )

    companion object

    fun toJson(): String {
        return Json.encode(serializer(), this)
    }
}
