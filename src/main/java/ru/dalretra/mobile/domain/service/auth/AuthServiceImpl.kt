/*
 * Talks to an authorization server over HTTP to get sessions and to drive a multi-step auth flow
 * identified by AuthContext.id. Each public call builds a request through httpClient.request and a
 * builder lambda, then maps the status code to Either: Right on success, Left with an AuthState
 * otherwise, and Cancelled for any thrown exception. Token issuance goes through
 * callTokenEndpoint, which turns a token response into a Session2. Provider sign-in and flow
 * finishing go through handleRedirect, which passes a 3xx Location to deleteAccount; deleteAccount
 * parses the redirect query and either reports an incomplete flow or exchanges the code. The
 * provider field is written by signInWithProvider and buildAuthUrl and read during that exchange,
 * so one of them must run first for the session to carry the right provider.
 */
package ru.dalretra.mobile.domain.service.auth

import io.ktor.http.formUrlEncode
import io.ktor.http.parseQueryString
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.HttpMethod
import ru.dalretra.mobile.infrastructure.network.HttpRequestBuilder
import ru.dalretra.mobile.infrastructure.network.HttpResponse
import ru.dalretra.mobile.infrastructure.network.HttpStatusCode
import ru.dalretra.mobile.infrastructure.network.RequestExecutor
import ru.dalretra.mobile.infrastructure.network.receive
import ru.dalretra.mobile.infrastructure.network.request
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.util.Either

/**
 * clientId, clientSecret and redirectUri go into every token request, and redirectUri is also the
 * prefix a redirect URL must start with before deleteAccount will parse it.
 */
class AuthServiceImpl(
	private val clientId: String,
	private val clientSecret: String,
	private val redirectUri: String,
	private val httpClient: RequestExecutor,
	private val baseUrlProvider: Lazy<String>,
) : AuthService {
	/**
	 * Shared between calls: it starts as CREDENTIALS and keeps the last provider set, so a code
	 * exchanged before any provider call is tagged CREDENTIALS.
	 */
	private var provider: AuthenticationProvider = AuthenticationProvider.CREDENTIALS
	/**
	 * Resolved on the first request rather than at construction, and every endpoint is built from
	 * it as a path ending in a slash.
	 */
	private val baseUrl: String by lazy { baseUrlProvider.value }

	/**
	 * userId, isRegisteredFlag and provider are never sent; they only fill parts of the session
	 * that the response leaves out.
	 */
	private suspend fun callTokenEndpoint(
		isRegistration: Boolean,
		login: String? = null,
		password: String? = null,
		code: String? = null,
		email: String? = null,
		locale: String? = null,
		referrer: String? = null,
		userId: String? = null,
		isRegisteredFlag: Boolean? = null,
		provider: AuthenticationProvider? = null,
	): Either<AuthState, Session2> {
		// A code wins over isRegistration, so code plus isRegistration true still gives
		// authorization_code.
		val grantType = when {
			code != null -> "authorization_code"
			isRegistration -> "registration"
			else -> "password"
		}

		// runCatching also catches coroutine cancellation and body parsing errors, and all of them
		// end in Cancelled.
		return runCatching {
			val response = httpClient.request("$baseUrl/token/") {
				setMethod(HttpMethod.POST)
				setContentType(ContentType.ContentTypeConstants.json)
				setBody(
					TokenByLoginPasswordRequestBody(
						client_id = clientId,
						client_secret = clientSecret,
						redirect_uri = redirectUri,
						grant_type = grantType,
						username = login,
						password = password,
						code = code,
						email = email,
						locale = locale,
						referrer = referrer,
					).toJson()
				)
			}
			// Only 200 and 400 are told apart; every other status, including other 2xx codes,
			// gives Cancelled.
			when (response.statusCode) {
				HttpStatusCode.OK -> {
					val body = response.receive<TokenResponseBody>()

					// The id prefers the body's user_id, then the userId argument, then an empty
					// string; isRegistered prefers the body, then the flag, then false. With
					// expires_in = 3600 the expiry is now plus 3,600,000 ms; a missing expires_in
					// leaves it null.
					val session = Session2(
						user = AuthFlowUser(
							id = body.user_id?.toString() ?: userId.orEmpty(),
							login = login,
							email = null,
							authenticationProvider = provider ?: AuthenticationProvider.CREDENTIALS,
						),
						isRegistered = body.registered ?: isRegisteredFlag ?: false,
						token = Token(
							accessToken = body.access_token,
							refreshToken = body.refresh_token,
							// expires_in counts seconds from now
							expirationDate = body.expires_in?.let { PlatformDate(System.currentTimeMillis() + it * 1000) },
						),
					)
					Either.Right(session)
				}

				// A rejected registration grant maps to Failure, while a rejected password or code
				// grant maps to InvalidCredentials.
				HttpStatusCode.BAD_REQUEST -> {
					if (grantType == "registration") {
						Either.Left(AuthState.Failure)
					} else {
						Either.Left(AuthState.InvalidCredentials)
					}
				}

				else -> Either.Left(AuthState.Cancelled)
			}
		}.getOrElse {
			Either.Left(AuthState.Cancelled)
		}
	}

	/**
	 * Statuses 301, 302, 303, 307 and 308 count as redirects; any other status, 200 included, or
	 * an exception gives Cancelled.
	 */
	private suspend fun handleRedirect(block: suspend () -> HttpResponse): Either<AuthState, Session2> {
		val response = runCatching {
			block()
		}.getOrElse {
			return Either.Left(AuthState.Cancelled)
		}

		return when (response.statusCode) {
			HttpStatusCode.MOVED_PERMANENTLY, HttpStatusCode.FOUND, HttpStatusCode.SEE_OTHER,
			HttpStatusCode.TEMPORARY_REDIRECT, HttpStatusCode.PERMANENT_REDIRECT -> {
				// A missing Location header becomes an empty string and is checked by
				// deleteAccount like any other URL.
				val location = response.headers.getHeader("Location").orEmpty()
				deleteAccount(location)
			}

			else -> Either.Left(AuthState.Cancelled)
		}
	}

	override fun logout() {
		TODO("Not yet implemented")
	}

	override suspend fun refreshToken(context: AuthContext): Either<AuthState, AuthFlowUserLinking> {
		return runCatching {
			// The builder sets nothing, so method and headers are whatever the executor applies by
			// default.
			val response = httpClient.request("$baseUrl/authorize/flow/${context.id}/linking/", fetchUserLinkingRequest)
			when (response.statusCode) {
				HttpStatusCode.OK -> {
					val body = response.receive<LinkingResponseBody>()

					Either.Right(
						AuthFlowUserLinking(
							user = body.user.toAuthUser(),
							usersToLink = body.usersToLink.map { it.toAuthUser() }
						)
					)
				}

				else -> Either.Left(AuthState.Cancelled)
			}
		}.getOrElse {
			Either.Left(AuthState.Cancelled)
		}
	}

	/**
	 * Posts to the same linking path that refreshToken reads. mainUserId is passed as
	 * linkUserRequest's second argument, so a non-null user with a null mainUserId or login throws
	 * inside runCatching and ends as Cancelled.
	 */
	override suspend fun signIn(
		context: AuthContext,
		user: AuthFlowUser?,
		mainUserId: String?
	): Either<AuthState, Unit> {
		return runCatching {
			val response = httpClient.request(
				"$baseUrl/authorize/flow/${context.id}/linking/",
				linkUserRequest(user, mainUserId),
			)
			when (response.statusCode) {
				HttpStatusCode.OK -> Either.Right(Unit)
				// A 400 on linking is reported as InvalidCredentials, matching the token endpoint's
				// treatment of rejected non-registration grants.
				HttpStatusCode.BAD_REQUEST -> Either.Left(AuthState.InvalidCredentials)
				else -> Either.Left(AuthState.Cancelled)
			}
		}.getOrElse {
			Either.Left(AuthState.Cancelled)
		}
	}

	override suspend fun restoreSession(context: AuthContext): Either<AuthState, AuthFlowUser> {
		return runCatching {
			val response = httpClient.request("$baseUrl/authorize/flow/${context.id}/email/", fetchUserDataRequest)
			when (response.statusCode) {
				HttpStatusCode.OK -> {
					val body = response.receive<EmailResponseBody>()
					Either.Right(body.user.toAuthUser())
				}

				else -> Either.Left(AuthState.Cancelled)
			}
		}.getOrElse {
			Either.Left(AuthState.Cancelled)
		}
	}

	/**
	 * Only 200 succeeds; a 400 here is Cancelled, unlike signIn.
	 */
	override suspend fun updateProfile(
		context: AuthContext,
		email: String,
		agreementAccepted: Boolean
	): Either<AuthState, Unit> {
		return runCatching {
			val response = httpClient.request(
				"$baseUrl/authorize/flow/${context.id}/email/",
				updateUserDataRequest(email, agreementAccepted)
			)
			when (response.statusCode) {
				HttpStatusCode.OK -> Either.Right(Unit)
				else -> Either.Left(AuthState.Cancelled)
			}
		}.getOrElse {
			Either.Left(AuthState.Cancelled)
		}
	}

	/**
	 * Posts a JSON request with no body; a session comes back only when the server redirects to
	 * redirectUri with a code.
	 */
	override suspend fun checkSession(context: AuthContext): Either<AuthState, Session2> =
		handleRedirect {
			httpClient.request(
				url = "$baseUrl/authorize/flow/${context.id}/finish/",
				block = checkSessionRequest
			)
		}

	/**
	 * With isRegistration false and no code the grant type is password, with the email sent as
	 * username.
	 */
	override suspend fun register(email: String, password: String): Either<AuthState, Session2> =
		callTokenEndpoint(isRegistration = false, login = email, password = password, provider = AuthenticationProvider.CREDENTIALS)

	override suspend fun requestPasswordReset(email: String): Either<AuthState, Unit> {
		return runCatching {
			val response =
				httpClient.request("$baseUrl/login-availability/", checkLoginAvailabilityRequest(email))
			when (response.statusCode) {
				HttpStatusCode.OK -> Either.Right(Unit)
				// A 400 here means the login is not available.
				HttpStatusCode.BAD_REQUEST -> Either.Left(AuthState.LoginIsTaken)
				else -> Either.Left(AuthState.Cancelled)
			}
		}.getOrElse {
			Either.Left(AuthState.Cancelled)
		}
	}

	/**
	 * With no code this always sends the registration grant, so a 400 maps to Failure.
	 */
	override suspend fun completeRegistration(
		login: String?, password: String?,
		email: String, locale: String,
		referrer: String?
	): Either<AuthState, Session2> = callTokenEndpoint(
		isRegistration = true,
		login = login,
		password = password,
		code = null,
		email = email,
		locale = locale,
		referrer = referrer,
		provider = AuthenticationProvider.CREDENTIALS
	)

	override suspend fun signInWithProvider(
		idToken: String,
		provider: AuthenticationProvider,
		locale: String,
		referrer: String?,
	): Either<AuthState, Session2> {
		// Set before the request and kept even if it fails, so the later code exchange tags the
		// session with this provider.
		this.provider = provider

		// The lambda has no receiver, so this is the service itself, read for clientId and
		// redirectUri.
		return handleRedirect {
			httpClient.request(
				url = "$baseUrl/authorize/",
				block = signInWithProviderRequest(
					this,
					provider,
					idToken,
					locale,
					referrer,
				)
			)
		}
	}

	/**
	 * On 200 the email field of the recovery response is returned.
	 */
	override suspend fun verifyCode(recoverId: String, code: String): Either<AuthState, String> {
		return runCatching {
			val response = httpClient.request("$baseUrl/recover/", recoverPasswordRequest(recoverId, code))
			when (response.statusCode) {
				HttpStatusCode.OK -> {
					val body = response.receive<PasswordRecoveryResponseBody>()
					Either.Right(body.email)
				}
				HttpStatusCode.BAD_REQUEST -> {
					val bodyText = response.receive<String>()
					val state = if (bodyText.contains("user_without_email")) {
						AuthState.Error
					} else {
						AuthState.Success
					}
					Either.Left(state)
				}
				else -> Either.Left(AuthState.Cancelled)
			}
		}.getOrElse {
			Either.Left(AuthState.Cancelled)
		}
	}

	override val authState: Session2?
		get() = TODO("Not yet implemented")

	override fun buildAuthUrl(
		provider: AuthenticationProvider,
		locale: String,
		referrer: String?,
	): String {
		// Stored before the provider check, so an unsupported provider is still stored even though
		// the call throws.
		this.provider = provider

		val authType = when (provider) {
			AuthenticationProvider.GOOGLE -> "google"
			AuthenticationProvider.APPLE -> "apple"
			else -> throw IllegalArgumentException("unsupported provider $provider")
		}

		// Example: locale "en", GOOGLE and no referrer encode to
		// client_id=…&redirect_uri=…&response_type=code&locale=en&auth_flow_mode=in_app&auth_type=google;
		// a referrer is appended last.
		val parameters = mutableListOf(
			"client_id" to clientId,
			"redirect_uri" to redirectUri,
			"response_type" to "code",
			"locale" to locale,
			"auth_flow_mode" to "in_app",
			"auth_type" to authType,
		).apply {
			if (referrer != null) {
				add("referrer" to referrer)
			}
		}

		return "$baseUrl/authorize/?${parameters.formUrlEncode()}"
	}

	override fun setAuthState(session: Session2) {
		TODO("Not yet implemented")
	}

	/**
	 * Parses a redirect back to redirectUri. Any URL not starting with redirectUri gives Loading.
	 */
	override suspend fun deleteAccount(url: String): Either<AuthState, Session2> {
		if (url.indexOf(redirectUri) != 0) return Either.Left(AuthState.Loading)

		// Every occurrence of redirectUri followed by ? is removed and the rest is parsed as a
		// query string; if ? does not follow the prefix, the whole URL is parsed.
		val querySubstring = parseQueryString(
			url.replace("$redirectUri?", "")
		)

		val code = querySubstring["code"]
		val flow = querySubstring["flow"]

		// Order matters. An incomplete_flow error with a flow id gives IncompleteFlow. No error
		// plus a code goes to the token exchange, e.g. code=abc&user_id=42&registered=true.
		// Anything else, including incomplete_flow without flow, gives Loading.
		return if (querySubstring["error"] == "incomplete_flow" && flow != null) {
			Either.Left(AuthState.IncompleteFlow(AuthContext(id = flow)))
		} else if (querySubstring["error"] == null && code != null) {
			callTokenEndpoint(
				isRegistration = false,
				code = code,
				userId = querySubstring["user_id"],
				// any value other than "true" or "false" leaves the flag unknown
				isRegisteredFlag = when (querySubstring["registered"]) {
					"false" -> false
					"true" -> true
					else -> null
				},
				provider = provider
			)
		} else {
			Either.Left(AuthState.Loading)
		}
	}

	/**
	 * Returns a builder lambda rather than running it, so each request value can be built once and
	 * handed to httpClient.request.
	 */
	private fun jsonRequest(body: String?): HttpRequestBuilder.() -> Unit = {
		setMethod(HttpMethod.POST)
		setContentType(ContentType.ContentTypeConstants.json)
		setBody(body)
	}

	private val fetchUserLinkingRequest: HttpRequestBuilder.() -> Unit = {}

	private val fetchUserDataRequest: HttpRequestBuilder.() -> Unit = {}

	private val checkSessionRequest: HttpRequestBuilder.() -> Unit = jsonRequest(null)

	/**
	 * A null user sends no credentials; a non-null one must have a login and a password.
	 */
	private fun linkUserRequest(user: AuthFlowUser?, password: String?) =
		jsonRequest(LinkingRequestBody(user?.let { LinkingRequestBody.User(it.id, it.login!!, password!!) }).json)

	private fun updateUserDataRequest(email: String, agreementAccepted: Boolean) =
		jsonRequest(EmailRequestBody(EmailRequestBody.User(email, agreementAccepted)).toJson())

	private fun checkLoginAvailabilityRequest(login: String) = jsonRequest(LoginAvailabilityRequestBody(login).toJson())

	private fun recoverPasswordRequest(login: String, locale: String) = jsonRequest(PasswordRecoveryRequestBody(login, locale).toJson())

	/**
	 * auth_type is apple for APPLE and google for every other provider, so unlike buildAuthUrl no
	 * provider is rejected here; no client secret is sent.
	 */
	private fun signInWithProviderRequest(
		service: AuthServiceImpl,
		provider: AuthenticationProvider,
		idToken: String,
		locale: String,
		referrer: String?,
	) = jsonRequest(
		AuthorizeRequestBody(
			client_id = service.clientId,
			redirect_uri = service.redirectUri,
			response_type = "code",
			locale = locale,
			referrer = referrer,
			id_token = idToken,
			code = null,
			auth_type = if (provider == AuthenticationProvider.APPLE) "apple" else "google",
			auth_flow_mode = "in_app",
		).toJson()
	)
}
