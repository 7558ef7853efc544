/*
 * Marks the request as JSON with bearer authorization and sends the login wrapped in a
 * LoginRequest body.
 */
package ru.dalretra.mobile.infrastructure.auth

import ru.dalretra.mobile.infrastructure.network.Authorization.AuthType
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.RequestBuilder

internal class CheckLoginAvailabilityRequest(private val login: String) : (RequestBuilder) -> Unit {
    override operator fun invoke(request: RequestBuilder) {
        request.contentType(ContentType.json())
        request.auth(AuthType.bearer())
        // The body is rebuilt on each invocation from the login given at construction.
        request.body(LoginRequest(login).build())
    }
}
