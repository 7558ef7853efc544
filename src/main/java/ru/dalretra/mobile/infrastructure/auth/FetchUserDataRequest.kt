/*
 * Only sets the JSON content type. Unlike the login requests, it adds no bearer authorization and
 * no body.
 */
package ru.dalretra.mobile.infrastructure.auth

import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.RequestBuilder

internal object FetchUserDataRequest : (RequestBuilder) -> Unit {
    override operator fun invoke(request: RequestBuilder) {
        request.contentType(ContentType.json())
    }
}
