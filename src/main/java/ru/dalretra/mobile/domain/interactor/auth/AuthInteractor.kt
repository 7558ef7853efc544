/*
 * Drives user authentication through AuthService: password sign-in, registration with a sign-in
 * fallback, provider sign-in with a web-page fallback, and session checks. Each path that yields a
 * session ends in processSuccess, which records the auth state, has the delegate restore the
 * session and turns on auto-renew, then either logs out or tells the wizard and delegate that
 * sign-in is done. A session fetched by logout is cached per AuthContext in pendingSession, so
 * that later submitCode and updateSession calls for the same context return at once. Provider
 * sign-in can leave a coroutine suspended in webViewContinuation until saveToken is called.
 */
package ru.dalretra.mobile.domain.interactor.auth

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2
import ru.dalretra.mobile.domain.service.auth.AuthContext
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser
import ru.dalretra.mobile.domain.service.auth.AuthFlowUserLinking
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.auth.AuthState
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.domain.service.auth.Session2
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.util.flatMap

class AuthInteractor(
    private val delegate: AuthDelegate,
    val authService: AuthService,
    private val subscriptionService: SubscriptionService,
    private val pluginRepository: PluginRepository,
    private val remoteConfigManager: RemoteConfigManager,
    private val scope: CoroutineScope,
    private val locale: Locale2,
    private val backgroundContext: CoroutineContext,
    val authPreferences: AuthPreferences
) : AuthInteractor2 {

    /**
     * Session from the last successful checkSession in logout, keyed by the context it was fetched
     * for; fetchSession, confirmSession, login, register, loginWithProvider and saveToken reset it
     * to null.
     */
    private var pendingSession: Pair<AuthContext, Session2>? = null

    /**
     * Returns the cached session only when its context equals the given one, and leaves the cache
     * in place; on a mismatch, or when nothing is cached, it clears the cache and returns null.
     */
    private fun takePendingSession(context: AuthContext): Session2? {
        val pair = pendingSession
        return if (pair?.first == context) pair.second else {
            pendingSession = null
            null
        }
    }

    // region WebView sign-in continuation
    private var webViewContinuation: Continuation<Either<AuthState, Session2>>? = null
    // endregion

    private fun getCurrentRegion(): Locale2 {
        // A stored country code wins over the device locale's country, while the language always
        // comes from the device locale; for example, language "ru" with a stored "KZ" gives
        // Locale2(ru, KZ).
        val regionCode = authPreferences.getCountryCode(false) ?: locale.country

        return Locale2(
            language = locale.language,
            country = regionCode
        )
    }

    private suspend fun processSuccess(
        result: Either<AuthState, Session2>
    ): Either<AuthState, Session2> {
        // Failure in either step becomes AuthState.Loading, whatever the delegate or subscription
        // service reported.
        val finalResult = result.flatMap { session ->
            authService.setAuthState(session)
            val restored: Either<AuthState, Session2> = when (delegate.restoreSession(session)) {
                is Either.Left -> Either.Left(AuthState.Loading)
                is Either.Right -> Either.Right(session)
            }
            restored
        }.flatMap { session ->
            val renewed: Either<AuthState, Session2> = when (subscriptionService.setAutoRenew(true)) {
                is Either.Left -> Either.Left(AuthState.Loading)
                is Either.Right -> Either.Right(session)
            }
            renewed
        }

        // A Left at this point ends with authService.logout(), so no half-set-up auth state is
        // left behind.
        val finalSession = when (finalResult) {
            is Either.Left -> {
                authService.logout()
                return Either.Left(finalResult.value)
            }
            is Either.Right -> finalResult.value
        }

        // Runs a block built from the remote config manager and plugin repository on the
        // background context, and waits for it before the wizard and delegate are told about the
        // session.
        withContext(backgroundContext, AuthInteractorProcessSuccessClosure5x1(remoteConfigManager, pluginRepository))
        delegate.wizardInteractor.onSessionReady(finalSession)
        delegate.completeSignIn(finalSession)
        return Either.Right(finalSession)
    }

    override suspend fun fetchSession(context: AuthContext): Either<AuthState, AuthFlowUserLinking?> {
        pendingSession = null
        // A linking result whose usersToLink list is empty is reported as Right(null), so callers
        // only get a non-null value when there are accounts to link.
        return authService.refreshToken(context).flatMap { users ->
            Either.Right(users.takeIf { it.usersToLink.isNotEmpty() })
        }
    }

    override suspend fun submitCode(
        context: AuthContext,
        user: AuthFlowUser?,
        password: String?
    ): Either<AuthState, Any> {
        // With a session already cached for this context, the code is not sent and success is
        // reported as Right(Unit).
        if (takePendingSession(context) != null) {
            return Either.Right(Unit)
        }
        return authService.signIn(context, user, password)
    }

    override suspend fun confirmSession(context: AuthContext): Either<AuthState, AuthFlowUser> {
        pendingSession = null
        return authService.restoreSession(context)
    }

    override suspend fun updateSession(
        context: AuthContext,
        name: String,
        subscribe: Boolean
    ): Either<AuthState, Any> {
        // Same short-circuit as submitCode: a cached session for the context skips the profile
        // update.
        if (takePendingSession(context) != null) {
            return Either.Right(Unit)
        }
        return authService.updateProfile(context, name, subscribe)
    }

    override suspend fun logout(context: AuthContext): Either<AuthState, Session2> {
        val cached = takePendingSession(context)
        val result: Either<AuthState, Session2> = if (cached != null) {
            Either.Right(cached)
        } else {
            // Caches the checked session for this context before processSuccess runs, so it is
            // kept even if processSuccess then fails.
            authService.checkSession(context).flatMap { session ->
                pendingSession = context to session
                Either.Right(session)
            }
        }
        return processSuccess(result)
    }

    override suspend fun login(login: String, password: String): Either<AuthState, Session2> {
        pendingSession = null
        return authService.register(login, password).let { processSuccess(it) }
    }

    /**
     * Every login string is treated as a phone number.
     */
    override fun isPhoneNumber(login: String): Boolean = true

    override suspend fun requestCode(phone: String): Either<AuthState, Any> {
        return authService.requestPasswordReset(phone)
    }

    override suspend fun register(login: String, password: String, email: String): Either<AuthState, Session2> {
        pendingSession = null
        val region = getCurrentRegion().toString()
        val deviceToken = delegate.getDeviceToken()
        val result: Either<AuthState, Session2> =
            when (val signUpResult = authService.completeRegistration(login, password, email, region, deviceToken)) {
                is Either.Left -> {
                    val error = signUpResult.value
                    // On this error, fall back to signing in with the same credentials
                    if (error is AuthState.Failure) {
                        // The fallback uses the same register call as login; if it also fails, the
                        // caller gets the original registration error, not the sign-in error.
                        when (val signInResult = authService.register(login, password)) {
                            is Either.Left -> Either.Left(error)
                            is Either.Right -> Either.Right(signInResult.value)
                        }
                    } else {
                        Either.Left(error)
                    }
                }
                is Either.Right -> Either.Right(signUpResult.value)
            }
        return processSuccess(result)
    }

    override suspend fun loginWithProvider(provider: AuthenticationProvider): Either<AuthState, Session2> {
        pendingSession = null
        val startResult = delegate.startProviderSignIn(provider)
        val result = when (startResult) {
            is Either.Left -> {
                // Only an AuthState.Error leads to the web-page fallback; any other Left is
                // returned unchanged through processSuccess.
                if (startResult.value is AuthState.Error) {
                    val region = getCurrentRegion().toString()
                    val deviceToken = delegate.getDeviceToken()
                    val url = authService.buildAuthUrl(provider, region, deviceToken)
                    // When the provider start fails with an Error, sign-in falls back to a web
                    // page: the coroutine stays suspended until saveToken resumes it, so
                    // this call does not return before that callback.
                    suspendCoroutine<Either<AuthState, Session2>> { continuation ->
                        webViewContinuation = continuation
                        delegate.saveVerificationId(url)
                    }
                } else {
                    Either.Left(startResult.value)
                }
            }
            is Either.Right -> {
                val region = getCurrentRegion().toString()
                val deviceToken = delegate.getDeviceToken()
                // The string from a successful provider start is passed as the first argument of
                // signInWithProvider.
                authService.signInWithProvider(startResult.value, provider, region, deviceToken)
            }
        }
        return processSuccess(result)
    }

    /**
     * Only the length is checked: "abc123" (6 characters) gives true, "abc12" gives false.
     */
    override fun isAccountLinked(password: String): Boolean {
        return password.length >= 6
    }

    override fun saveToken(token: String?) {
        pendingSession = null
        val continuation = webViewContinuation
        // Cleared before launching so that a second saveToken call cannot pick up the same
        // continuation, which may only be resumed once.
        webViewContinuation = null
        // The continuation may be null when no provider sign-in is waiting; it is handed on
        // together with the token and this interactor.
        scope.launch(block = AuthInteractorOnWebViewCallbackClosure(continuation, token, this))
    }

    /**
     * Reads the stored onboarding variant on the background context instead of the caller's
     * context.
     */
    override suspend fun getOnboardingVariant() = withContext(backgroundContext) {
        authPreferences.getOnboardingVariant()
    }

    /**
     * Platform-side callbacks the interactor uses for provider sign-in, device token lookup and
     * session completion.
     */
    interface AuthDelegate {

        /**
         * A Right carries the value passed on to signInWithProvider; a Left holding
         * AuthState.Error starts the web-page fallback.
         */
        suspend fun startProviderSignIn(provider: AuthenticationProvider): Either<AuthState, String>

        fun saveVerificationId(verificationId: String)

        suspend fun getDeviceToken(): String?

        suspend fun completeSignIn(session: Session2?)

        /**
         * Only whether the result is Left or Right matters; a Left makes processSuccess fail with
         * AuthState.Loading.
         */
        suspend fun restoreSession(session: Session2): Either<Unit, Unit>

        val wizardInteractor: WizardInteractor2
    }
}
