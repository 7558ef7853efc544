/*
 * Builds a JSON, bearer-authorized sign-in body from the auth service's client id and redirect
 * URI, plus the caller's locale and referrer. The provider decides which token field carries
 * idToken and which type string is sent. Only GOOGLE and APPLE are accepted.
 */
package ru.dalretra.mobile.infrastructure.auth

import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.infrastructure.network.Authorization.AuthType
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.RequestBuilder

internal class SignInRequestBuilder(
    private val authService: AuthServiceImpl,
    private val provider: AuthenticationProvider,
    private val idToken: String?,
    private val locale: String,
    private val referrer: String
) : (RequestBuilder) -> Unit {
    override operator fun invoke(request: RequestBuilder) {
        request.contentType(ContentType.json())
        request.auth(AuthType.bearer())
        // For GOOGLE, idToken goes in googleToken and appleToken is null; for APPLE it is the
        // reverse. responseType and platform are fixed strings.
        request.body(
            SignInRequest(
                clientId = authService.clientId,
                redirectUri = authService.redirectUri,
                responseType = "code",
                locale = locale,
                referrer = referrer,
                googleToken = if (provider == AuthenticationProvider.GOOGLE) idToken else null,
                appleToken = if (provider == AuthenticationProvider.APPLE) idToken else null,
                type = when (provider) {
                    AuthenticationProvider.GOOGLE -> "google_callback"
                    // Any other provider throws IllegalArgumentException while the body is being
                    // built, before anything is set as the request body.
                    AuthenticationProvider.APPLE -> "apple_callback"
                    else -> throw IllegalArgumentException("unsupported provider $provider")
                },
                platform = "in_app"
            ).build()
        )
    }
}
