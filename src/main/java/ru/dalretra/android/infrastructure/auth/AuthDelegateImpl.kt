/*
 * Implements the auth delegate for an Android activity. It covers Google sign-in through the
 * activity result registry, a web request whose auth redirect is caught and saved as a token,
 * install-referrer lookup, registration analytics and session restore. Session restore is a
 * backend sync followed by a SessionCache check. attachInteractor must run before
 * saveVerificationId or any redirect or request error, since those paths read the lateinit
 * interactor. signInWithGoogle suspends until SignInResultCallback resumes it with a token or an
 * AuthState.
 */
package ru.dalretra.android.infrastructure.auth

import android.app.Activity
import android.os.Bundle
import android.webkit.WebSettings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import ru.dalretra.mobile.util.Either
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import okhttp3.Request
import ru.dalretra.android.domain.Analytics
import ru.dalretra.android.infrastructure.referrer.ReferrerService
import ru.dalretra.android.support.QueuedCallback
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.zenplugin.ZPInteractor
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor2
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.auth.Session2
import ru.dalretra.mobile.domain.service.auth.AuthState
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import sync.DataSyncService

/**
 * Concrete implementation of [AuthInteractor.AuthDelegate] that encapsulates
 * Google sign-in, deep-link handling, and wizard interactor creation.
 */
class AuthDelegateImpl(
    private val activity: Activity,
    private val preferences: Preferences,
    private val dalreTraAPI: DalreTraAPI,
    private val backgroundContext: CoroutineContext,
    private val registry: ActivityResultRegistry,
    private val repository: Repository,
    private val dataSyncService: DataSyncService,
    private val subscriptionService: SubscriptionService,
) : DefaultLifecycleObserver, AuthInteractor.AuthDelegate {

    /**
     * Passed to requestIdToken so that a successful sign-in yields an ID token, which becomes the
     * Right value of startProviderSignIn.
     */
    private val googleClientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"
    /**
     * Reading this before attachInteractor throws UninitializedPropertyAccessException.
     */
    lateinit var interactor: AuthInteractor2

    // ---- AuthDelegate ----

    override fun saveVerificationId(url: String) {
        // The header uses the default WebView user agent with the "; wv)" token reduced to ")", so
        // "Android 13; wv)" becomes "Android 13)"; when no agent is returned, no header is set.
        val builder = Request.Builder().url(url)
        WebSettings.getDefaultUserAgent(activity)?.replace("; wv)", ")")
            ?.let { builder.header("User-Agent", it) }

        // handleAuthRedirect inspects requests made during the run, and a matching redirect is
        // what saves the token.
        ZPInteractor().runRequest(
            builder.build(),
            { request, cb -> handleAuthRedirect(request, cb) },
            object : QueuedCallback() {
                override fun onResult(vararg arguments: Any?) {}
                // A failed request clears the stored token by saving null.
                override fun onError(throwable: Throwable) { interactor.saveToken(null) }
            },
        )
    }

    /**
     * Only Google is handled here; every other provider returns Left(Error) without starting any
     * UI.
     */
    override suspend fun startProviderSignIn(provider: AuthenticationProvider): Either<AuthState, String> = when (provider) {
        AuthenticationProvider.GOOGLE -> signInWithGoogle()
        else -> Either.Left(AuthState.Error)
    }

    /**
     * Whatever the referrer service fetches and saves, run on the IO dispatcher, is returned as
     * the device token, which may be null.
     */
    override suspend fun getDeviceToken(): String? =
        ReferrerService(Dispatchers.IO, preferences).fetchAndSaveInstallReferrer(activity)

    override suspend fun completeSignIn(session: Session2?) {
        // Analytics runs only for a non-null session, but the balance-correction flag below is
        // cleared in both cases and written with apply.
        session?.let { logRegistration(it.isRegistered, it.user.authenticationProvider) }
        preferences.set("START_BALANCE_CORRECTION", false)
        preferences.apply()
    }

    /**
     * Every read builds a new WizardInteractor rather than reusing one.
     */
    override val wizardInteractor: WizardInteractor2 get() = WizardInteractor(
        preferences,
        repository,
        backgroundContext
    )

    /**
     * A failed sync gives Left. After a successful sync the cache is rebuilt, and the restore
     * counts as successful only if there is a current user and at least one account.
     */
    override suspend fun restoreSession(session: Session2): Either<Unit, Unit> = withContext(backgroundContext) {
        when (dalreTraAPI.sync()) {
            is Either.Left -> Either.Left(Unit)
            is Either.Right -> {
                SessionCache.initialize()
                if (
                    SessionCache.getCurrentUser() == null ||
                    SessionCache.accounts.isEmpty()
                ) Either.Left(Unit) else Either.Right(Unit)
            }
        }
    }

    // ---- Internal ----

    /**
     * Builds a [GoogleSignInClient] configured for Google sign-in.
     */
    private fun buildGoogleSignInClient(): GoogleSignInClient = GoogleSignIn.getClient(
        activity,
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestId()
            .requestIdToken(googleClientId)
            .build(),
    )

    fun attachInteractor(interactor: AuthInteractor) {
        this.interactor = interactor
    }

    private suspend fun signInWithGoogle(): Either<AuthState, String> {
        // Sign out of a previously used account first; any failure here is ignored.
        runCatching { buildGoogleSignInClient().signOut().await() }

        // The coroutine stays suspended until SignInResultCallback resumes the continuation from
        // the registry callback.
        return suspendCoroutine { continuation ->
            val launcher = registry.register(
                "GoogleSignInKey",
                ActivityResultContracts.StartActivityForResult(),
                SignInResultCallback(continuation),
            )
            // A fresh client supplies the sign-in intent.
            launcher.launch(buildGoogleSignInClient().signInIntent)
        }
    }

    private fun handleAuthRedirect(request: Request, cb: QueuedCallback): Int {
        val url = request.url.toString()
        if (!url.startsWith("http://android.app.example/")) return 0

        cb.onResult()
        interactor.saveToken(request.url.toString())
        return 1
    }

    private fun logRegistration(isFirstTimeRegistered: Boolean, provider: AuthenticationProvider) {
        val analytics = Analytics.getInstance()
        // APPLE maps to "apple" and GOOGLE to "google"; any other provider is reported as "email".
        val providerName = when (provider) {
            AuthenticationProvider.GOOGLE -> "google"
            AuthenticationProvider.APPLE -> "apple"
            else -> "email"
        }

        // Only a first-time registration produces the completion event; a returning sign-in logs
        // nothing.
        if (isFirstTimeRegistered) {
            analytics.logFacebookEvent(
                "fb_mobile_complete_registration",
                Bundle().apply { putString("fb_registration_method", providerName) }
            )
        }
    }

    /**
     * Turns the sign-in activity result into the value that resumes signInWithGoogle.
     */
    private class SignInResultCallback(
        private val continuation: Continuation<Either<AuthState, String>>,
    ) : ActivityResultCallback<ActivityResult> {

        override fun onActivityResult(result: ActivityResult) {
            // The data is read only when the result code is RESULT_OK. A successful sign-in yields
            // the account's ID token, which may be null. Any other status except cancellation
            // yields null.
            val token: String? = result.data
                ?.takeIf { result.resultCode == Activity.RESULT_OK }
                ?.let { Auth.GoogleSignInApi.getSignInResultFromIntent(it) }
                ?.let { signInResult ->
                    when {
                        signInResult.isSuccess -> signInResult.signInAccount?.idToken

                        // A cancelled sign-in status resumes with Idle and returns at once, so the
                        // later resume is skipped and the continuation is resumed exactly once.
                        signInResult.status.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ->
                            return continuation.resume(Either.Left(AuthState.Idle))

                        else -> null
                    }
                }

            // With no token, RESULT_CANCELED maps to Idle. Anything else, such as RESULT_OK with a
            // failed sign-in, maps to Cancelled.
            continuation.resume(
                when {
                    token != null -> Either.Right(token)
                    result.resultCode == Activity.RESULT_CANCELED -> Either.Left(AuthState.Idle)
                    else -> Either.Left(AuthState.Cancelled)
                },
            )
        }
    }
}
