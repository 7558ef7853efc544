/*
 * Sets the JSON content type and bearer authorization, then sends the login as a LoginRequest
 * body, the same shape as the login availability check.
 */
package ru.dalretra.mobile.infrastructure.auth

import ru.dalretra.mobile.infrastructure.network.Authorization.AuthType
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.RequestBuilder

internal class RecoverPasswordRequest(private val login: String) : (RequestBuilder) -> Unit {
    override operator fun invoke(request: RequestBuilder) {
        request.contentType(ContentType.json())
        request.auth(AuthType.bearer())
        request.body(LoginRequest(login).build())
    }
}
