/*
 * Parses the stored body into a RecoverPasswordResponse on each invocation, using the shared Json
 * deserializer.
 */
package ru.dalretra.mobile.infrastructure.auth

import kotlinx.serialization.serializer
import ru.dalretra.mobile.platform.Json

internal class RecoverPasswordReceive(private val body: String) : () -> RecoverPasswordResponse {
    override operator fun invoke(): RecoverPasswordResponse {
        return Json.deserializer.deserialize(serializer<RecoverPasswordResponse>(), body)
    }
}
