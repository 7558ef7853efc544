/*
 * Talks to an authorization server at baseUrl to sign users in: it builds the browser
 * authorization URL, posts provider ID tokens, and exchanges passwords, registration data or
 * authorization codes at the token endpoint for a Session. Redirect responses from the server and
 * redirect URLs handed in from outside both pass through processRedirectUrl, which parses the
 * query and, given a code, calls callTokenEndpoint. The mutable provider field is shared between
 * calls: buildAuthorizationUrl and signInWithProvider set it, and the later code exchange copies
 * it onto the returned user, so one of them should run before the redirect is processed. Server
 * and parse errors come back as AuthError failures, while buildAuthorizationUrl throws for
 * unsupported providers.
 */
package ru.dalretra.mobile.infrastructure.auth

import authentication.AuthError
import authentication.AuthService
import authentication.AuthToken
import authentication.LinkingData
import authentication.Session
import authentication.SessionTokens
import authentication.UserInfo
import io.ktor.http.formUrlEncode
import io.ktor.http.parseQueryString
import io.ktor.util.date.getTimeMillis
import kotlin.coroutines.cancellation.CancellationException
import result.OperationResult
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.HttpClient
import ru.dalretra.mobile.infrastructure.network.HttpMethod
import ru.dalretra.mobile.infrastructure.network.HttpResponse
import ru.dalretra.mobile.infrastructure.network.HttpStatusCode
import ru.dalretra.mobile.infrastructure.network.receive
import ru.dalretra.mobile.infrastructure.network.request
import ru.dalretra.mobile.platform.PlatformDate as Date

/**
 * clientId, clientSecret and redirectUri go into every token request, and redirectUri is also the
 * prefix that processRedirectUrl requires of incoming URLs.
 */
class AuthServiceImpl(
    private val clientId: String,
    private val clientSecret: String,
    private val redirectUri: String,
    private val httpClient: HttpClient,
    private val baseUrl: String
) : AuthService {
    /**
     * Provider of the most recent browser or ID-token flow; a redirect processed before either
     * call sets it is labelled CREDENTIALS, and two flows on one instance overwrite each other's
     * value.
     */
    private var provider = AuthenticationProvider.CREDENTIALS

    override fun buildAuthorizationUrl(provider: AuthenticationProvider, locale: String, referrer: String?): String {
        // Assigned before the provider is checked, so the field changes even when the method then
        // throws for an unsupported provider.
        this.provider = provider
        val parameters = mutableListOf(
            "client_id" to clientId,
            "redirect_uri" to redirectUri,
            "response_type" to "code",
            "locale" to locale,
            "auth_flow_mode" to "in_app"
        )
        // Only GOOGLE and APPLE have an auth_type value; CREDENTIALS or any other provider ends in
        // IllegalArgumentException.
        val authType = when (provider) {
            AuthenticationProvider.GOOGLE -> "google"
            AuthenticationProvider.APPLE -> "apple"
            else -> throw IllegalArgumentException("unsupported provider $provider")
        }
        parameters.add("auth_type" to authType)
        if (referrer != null) {
            parameters.add("referrer" to referrer)
        }
        // formUrlEncode percent-encodes each name and value and joins the pairs with '&', so a
        // locale or referrer with spaces or '&' cannot break the query.
        return baseUrl + "/authorize/?" + parameters.formUrlEncode()
    }

    override suspend fun signInWithProvider(
        idToken: String,
        provider: AuthenticationProvider,
        locale: String,
        referrer: String?
    ): OperationResult<AuthError, Session> {
        // Recorded so that the code exchange triggered by the server's redirect tags the user with
        // this provider.
        this.provider = provider
        // The server is expected to answer with a redirect whose Location holds the code; any
        // other status becomes Unknown in handleRedirect.
        return handleRedirect {
            httpClient.request(baseUrl + "/authorize/") {
                body(ProviderSignInRequest(provider, idToken, locale, referrer))
            }
        }
    }

    /**
     * A 200 means the login is free and a 400 means it is taken; any exception, network failures
     * included, is reported as Unknown.
     */
    override suspend fun checkLoginAvailability(login: String): OperationResult<AuthError, Unit> {
        return try {
            val response: HttpResponse = httpClient.request(baseUrl + "/login-availability/") {
                body(LoginAvailabilityRequest(login))
            }
            when (response.status) {
                HttpStatusCode.OK -> OperationResult.Success(Unit)
                HttpStatusCode.BadRequest -> OperationResult.Failure(AuthError.AlreadyRegistered)
                else -> OperationResult.Failure(AuthError.Unknown)
            }
        } catch (e: Throwable) {
            OperationResult.Failure(AuthError.Unknown)
        }
    }

    override suspend fun signUp(
        login: String,
        password: String,
        email: String,
        locale: String,
        referrer: String
    ): OperationResult<AuthError, Session> =
        callTokenEndpoint(
            isRegistration = true,
            login = login,
            password = password,
            code = null,
            email = email,
            locale = locale,
            referrer = referrer,
            userId = null,
            registered = null,
            provider = AuthenticationProvider.CREDENTIALS
        )

    /**
     * Neither a code nor the registration flag is passed, so callTokenEndpoint sends grant_type
     * password.
     */
    override suspend fun signInWithCredentials(login: String, password: String): OperationResult<AuthError, Session> =
        callTokenEndpoint(
            isRegistration = false,
            login = login,
            password = password,
            code = null,
            email = null,
            locale = null,
            referrer = null,
            userId = null,
            registered = null,
            provider = AuthenticationProvider.CREDENTIALS
        )

    /**
     * Resumes a flow identified by the token from an IncompleteFlow failure; the response must
     * again be a redirect carrying the result.
     */
    override suspend fun finishSignIn(token: AuthToken): OperationResult<AuthError, Session> {
        return handleRedirect {
            httpClient.request(baseUrl + "/authorize/flow/${token.id}/finish/")
        }
    }

    // Completes sign-in from the Location header of a redirect response
    private suspend fun handleRedirect(block: suspend () -> HttpResponse): OperationResult<AuthError, Session> {
        // A failure of the request itself returns early, before any status is examined.
        val response = try {
            block()
        } catch (e: Throwable) {
            return OperationResult.Failure(AuthError.Unknown)
        }
        // Only 301, 302, 303, 307 and 308 are treated as success; a 200 or an error status gives
        // Unknown.
        return when (response.status) {
            HttpStatusCode.Found,
            HttpStatusCode.MovedPermanently,
            HttpStatusCode.SeeOther,
            HttpStatusCode.TemporaryRedirect,
            HttpStatusCode.PermanentRedirect -> {
                // A missing Location header becomes an empty string and goes through the same
                // prefix check as any other URL.
                val location = response.headers["Location"].orEmpty()
                processRedirectUrl(location)
            }

            else -> OperationResult.Failure(AuthError.Unknown)
        }
    }

    override suspend fun processRedirectUrl(url: String): OperationResult<AuthError, Session> {
        // Only the prefix is compared, so a URL with extra path text after redirectUri still
        // passes.
        if (!url.startsWith(redirectUri)) {
            return OperationResult.Failure(AuthError.InvalidRedirect)
        }
        // Strips redirectUri plus '?', e.g. "<redirectUri>?code=abc&user_id=7" leaves
        // "code=abc&user_id=7"; parseQueryString then decodes the pairs.
        val query = url.replace("$redirectUri?", "")
        val parameters = parseQueryString(query)
        val code = parameters["code"]
        val flow = parameters["flow"]
        // An incomplete_flow error with a flow id is returned as IncompleteFlow wrapping that id,
        // which the flow methods below put into their request paths.
        if (parameters["error"] == "incomplete_flow" && flow != null) {
            return OperationResult.Failure(AuthError.IncompleteFlow(AuthToken(flow)))
        }
        // Any other error value, or a missing code, is rejected; an incomplete_flow error without
        // a flow id also lands here.
        if (parameters["error"] != null || code == null) {
            return OperationResult.Failure(AuthError.InvalidRedirect)
        }
        // user_id and registered from the redirect are only fallbacks for fields the token
        // response leaves out; a registered value other than "true" or "false" becomes null.
        return callTokenEndpoint(
            isRegistration = false,
            login = null,
            password = null,
            code = code,
            email = null,
            locale = null,
            referrer = null,
            userId = parameters["user_id"],
            registered = when (parameters["registered"]) {
                "true" -> true
                "false" -> false
                else -> null
            },
            provider = provider
        )
    }

    private suspend fun callTokenEndpoint(
        isRegistration: Boolean,
        login: String?,
        password: String?,
        code: String?,
        email: String?,
        locale: String?,
        referrer: String?,
        userId: String?,
        registered: Boolean?,
        provider: AuthenticationProvider
    ): OperationResult<AuthError, Session> {
        // A code takes precedence: processRedirectUrl gets "authorization_code", signUp gets
        // "registration", signInWithCredentials gets "password".
        val grantType = when {
            code != null -> "authorization_code"
            isRegistration -> "registration"
            else -> "password"
        }
        return try {
            val response = httpClient.request(baseUrl + "/token/") {
                method = HttpMethod.Post
                contentType(ContentType.Application.FormUrlEncoded)
                // This is the only request here that sets the method and content type explicitly;
                // the client id and secret travel in the form body.
                body(TokenRequest(clientId, clientSecret, redirectUri, grantType, login, password, code, email, locale, referrer).toFormData())
            }
            if (response.status == HttpStatusCode.OK) {
                try {
                    val tokenResponse = response.receive<TokenResponseBody>()
                    // Server user id first, then the one from the redirect, then an empty string.
                    val userId = tokenResponse.userId?.toString() ?: userId ?: ""
                    // login is null for code exchanges, and email and name are always null in the
                    // session user.
                    val userInfo = UserInfo(
                        id = userId,
                        login = login,
                        email = null,
                        provider = provider,
                        name = null
                    )
                    // registered falls back from the server value to the redirect value to false;
                    // expiresIn is in seconds, so 3600 gives now plus 3,600,000 ms, converted to
                    // Long before multiplying, and a missing expiresIn leaves expiresAt null.
                    OperationResult.Success(
                        Session(
                            user = userInfo,
                            registered = tokenResponse.registered ?: registered ?: false,
                            token = SessionTokens(
                                accessToken = tokenResponse.accessToken,
                                refreshToken = tokenResponse.refreshToken,
                                expiresAt = tokenResponse.expiresIn?.let { expires -> Date(getTimeMillis() + expires.toLong() * 1000L) }
                            )
                        ),
                    )
                } catch (e: Throwable) {
                    // A 200 whose body cannot be decoded still counts as Unknown.
                    OperationResult.Failure(AuthError.Unknown)
                }
            } else if (response.status == HttpStatusCode.BadRequest) {
                // A 400 on registration means the login is taken; for password or code grants it
                // means the credentials or code were rejected.
                if (grantType == "registration") {
                    OperationResult.Failure(AuthError.AlreadyRegistered)
                } else {
                    OperationResult.Failure(AuthError.InvalidCredentials)
                }
            } else {
                OperationResult.Failure(AuthError.Unknown)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            OperationResult.Failure(AuthError.Unknown)
        }
    }

    /**
     * Reads the user attached to a pending flow; any non-200 status, transport error or decode
     * error gives Unknown.
     */
    override suspend fun fetchUserData(token: AuthToken): OperationResult<AuthError, UserInfo> {
        return try {
            val response = httpClient.request(baseUrl + "/authorize/flow/${token.id}/email/")
            if (response.status == HttpStatusCode.OK) {
                try {
                    val emailResponse = response.receive<EmailResponseBody>()
                    OperationResult.Success(emailResponse.user.toUserInfo())
                } catch (e: Throwable) {
                    OperationResult.Failure(AuthError.Unknown)
                }
            } else {
                OperationResult.Failure(AuthError.Unknown)
            }
        } catch (e: Throwable) {
            OperationResult.Failure(AuthError.Unknown)
        }
    }

    /**
     * Same flow path as fetchUserData, but sends the email and subscription choice; only a 200
     * counts as success.
     */
    override suspend fun updateUserData(token: AuthToken, email: String, subscribe: Boolean): OperationResult<AuthError, Unit> {
        return try {
            val response = httpClient.request(baseUrl + "/authorize/flow/${token.id}/email/") {
                body(UpdateEmailRequest(email, subscribe))
            }
            if (response.status == HttpStatusCode.OK) {
                OperationResult.Success(Unit)
            } else {
                OperationResult.Failure(AuthError.Unknown)
            }
        } catch (e: Throwable) {
            OperationResult.Failure(AuthError.Unknown)
        }
    }

    /**
     * Returns the flow's user plus the existing accounts it can be linked to; an empty users list
     * is a valid success.
     */
    override suspend fun fetchUserLinking(token: AuthToken): OperationResult<AuthError, LinkingData> {
        return try {
            val response = httpClient.request(baseUrl + "/authorize/flow/${token.id}/linking/")
            if (response.status == HttpStatusCode.OK) {
                try {
                    val linkingResponse = response.receive<LinkingResponseBody>()
                    OperationResult.Success(
                        LinkingData(
                            user = linkingResponse.user.toUserInfo(),
                            linkedUsers = linkingResponse.users.map { userResponse -> userResponse.toUserInfo() }
                        )
                    )
                } catch (e: Throwable) {
                    OperationResult.Failure(AuthError.Unknown)
                }
            } else {
                OperationResult.Failure(AuthError.Unknown)
            }
        } catch (e: Throwable) {
            OperationResult.Failure(AuthError.Unknown)
        }
    }

    override suspend fun linkUser(token: AuthToken, userInfo: UserInfo, password: String): OperationResult<AuthError, Unit> {
        return try {
            // The password authenticates the chosen existing account, so a 400 is reported as
            // InvalidCredentials rather than Unknown.
            val response = httpClient.request(baseUrl + "/authorize/flow/${token.id}/linking/") {
                body(LinkUserRequest(userInfo, password))
            }
            when (response.status) {
                HttpStatusCode.OK -> OperationResult.Success(Unit)
                HttpStatusCode.BadRequest -> OperationResult.Failure(AuthError.InvalidCredentials)
                else -> OperationResult.Failure(AuthError.Unknown)
            }
        } catch (e: Throwable) {
            OperationResult.Failure(AuthError.Unknown)
        }
    }

    override suspend fun recoverPassword(login: String): OperationResult<AuthError, String> {
        return try {
            val response = httpClient.request(baseUrl + "/recover/") {
                body(RecoverRequest(login))
            }
            when (response.status) {
                // On success the server's message text is returned as the result value.
                HttpStatusCode.OK -> {
                    try {
                        val recoveryResponse = response.receive<PasswordRecoveryResponseBody>()
                        OperationResult.Success(recoveryResponse.message)
                    } catch (e: Throwable) {
                        OperationResult.Failure(AuthError.Unknown)
                    }
                }

                HttpStatusCode.BadRequest -> {
                    try {
                        // The 400 body is read as raw text, and a case-sensitive search for
                        // "user_without_email" picks NoEmail; any other 400 body becomes
                        // InvalidCredentials.
                        val errorResponse = response.receive<String>()
                        OperationResult.Failure(
                            if (errorResponse.contains("user_without_email", ignoreCase = false)) {
                                AuthError.NoEmail
                            } else {
                                AuthError.InvalidCredentials
                            },
                        )
                    } catch (e: Throwable) {
                        OperationResult.Failure(AuthError.Unknown)
                    }
                }

                else -> OperationResult.Failure(AuthError.Unknown)
            }
        } catch (e: Throwable) {
            OperationResult.Failure(AuthError.Unknown)
        }
    }

    override fun loadSession(): Session {
        TODO("Not yet implemented")
    }

    override fun saveSession(session: Session) {
        TODO("Not yet implemented")
    }

    override fun logout() {
        TODO("Not yet implemented")
    }
}
