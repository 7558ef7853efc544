/*
 * Parses the stored body into a UserDataResponse on each invocation, using the shared Json
 * deserializer.
 */
package ru.dalretra.mobile.infrastructure.auth

import kotlinx.serialization.serializer
import ru.dalretra.mobile.platform.Json

internal class FetchUserDataReceive(private val body: String) : () -> UserDataResponse {
    override operator fun invoke(): UserDataResponse {
        return Json.deserializer.deserialize(serializer<UserDataResponse>(), body)
    }
}
