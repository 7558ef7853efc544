/*
 * Parses the stored body into a UserLinkingResponse on each invocation, using the shared Json
 * deserializer.
 */
package ru.dalretra.mobile.infrastructure.auth

import kotlinx.serialization.serializer
import ru.dalretra.mobile.platform.Json

internal class FetchUserLinkingReceive(private val body: String) : () -> UserLinkingResponse {
    override operator fun invoke(): UserLinkingResponse {
        return Json.deserializer.deserialize(serializer<UserLinkingResponse>(), body)
    }
}
