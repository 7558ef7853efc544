/*
 * Parses the stored body string into a TokenResponse on each invocation, using the shared Json
 * deserializer.
 */
package ru.dalretra.mobile.infrastructure.auth

import kotlinx.serialization.serializer
import ru.dalretra.mobile.platform.Json

internal class CallTokenEndpointReceive(private val body: String) : () -> TokenResponse {
    override operator fun invoke(): TokenResponse {
        return Json.deserializer.deserialize(serializer<TokenResponse>(), body)
    }
}
