/*
 * Parses the stored body as a single JSON string value on each invocation.
 */
package ru.dalretra.mobile.infrastructure.auth

import kotlinx.serialization.serializer
import ru.dalretra.mobile.platform.Json

internal class RecoverPasswordMessageReceive(private val body: String) : () -> String {
    override operator fun invoke(): String {
        return Json.deserializer.deserialize(serializer<String>(), body)
    }
}
