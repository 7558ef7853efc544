/*
 * Sends the email and the mailing consent flag, nested under userData in an UpdateUserDataRequest,
 * as a JSON body with bearer authorization.
 */
package ru.dalretra.mobile.infrastructure.auth

import ru.dalretra.mobile.infrastructure.network.Authorization.AuthType
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.RequestBuilder

internal class UpdateUserDataRequestBuilder(
    private val email: String,
    private val isConsentToMailing: Boolean
) : (RequestBuilder) -> Unit {
    override operator fun invoke(request: RequestBuilder) {
        request.contentType(ContentType.json())
        request.auth(AuthType.bearer())
        // Both values are fixed at construction, so invoking this again sends the same body.
        request.body(
            UpdateUserDataRequest(
                userData = UpdateUserDataRequest.UserData(
                    email = email,
                    consentToMailing = isConsentToMailing
                )
            ).build()
        )
    }
}
