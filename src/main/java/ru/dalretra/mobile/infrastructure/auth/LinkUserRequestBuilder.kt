/*
 * Builds a JSON, bearer-authorized body that links a user. With a null user the credentials field
 * is null; otherwise the user's id, login and password are sent.
 */
package ru.dalretra.mobile.infrastructure.auth

import model.UserInfo
import ru.dalretra.mobile.infrastructure.network.Authorization.AuthType
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.RequestBuilder

internal class LinkUserRequestBuilder(
    private val user: UserInfo?,
    private val password: String?
) : (RequestBuilder) -> Unit {
    override operator fun invoke(request: RequestBuilder) {
        request.contentType(ContentType.json())
        request.auth(AuthType.bearer())
        request.body(
            LinkUserRequest(
                user = user?.let {
                    // Here both login and password must be non-null, or the !! operators throw.
                    LinkUserRequest.Credentials(it.id, it.login!!, password!!)
                }
            ).build()
        )
    }
}
