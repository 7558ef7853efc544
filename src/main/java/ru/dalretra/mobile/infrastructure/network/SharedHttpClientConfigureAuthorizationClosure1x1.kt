/*
 * Request hook that adds a bearer Authorization header to outgoing requests. It leaves the request
 * unchanged when the header already exists, no token is available, or the validator rejects the
 * URL.
 */
package ru.dalretra.mobile.infrastructure.network

import unnamed.AuthTokenHolder
import unnamed.HttpRequestBuilder
import unnamed.RequestHookContext
import unnamed.TokenValidator

internal class SharedHttpClientConfigureAuthorizationClosure1x1 :
    suspend (RequestHookContext, HttpRequestBuilder, Any) -> Unit
{
    override suspend fun invoke(context: RequestHookContext, request: HttpRequestBuilder, content: Any)
    {
        // Checked first so a header set explicitly by the caller is kept as is.
        if (request.headers.map.containsKey("Authorization")) return
        val token = AuthTokenHolder.tokenProvider() ?: return
        val url = request.url.buildString()
        // The bearer token is only attached to URLs the validator accepts.
        if (!TokenValidator.isValid(url)) return
        request.headers.set("Authorization", "Bearer $token")
    }
}
