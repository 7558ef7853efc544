/*
 * Manages the user's linked sign-in methods: listing them with the analytics user's email and
 * name, linking a provider, and unlinking one. Linking tries Google in-app sign-in for a token
 * that the service then links. Any other provider gets UNSUPPORTED_ACTION, which sends the flow to
 * a link URL opened outside the app, where it waits in the pending fields. A successful link is
 * followed by a sync. Unlinking fetches the method list again to find the method's id.
 */
package ru.dalretra.mobile.domain.interactor.usersettings.credentials

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlinx.coroutines.coroutineScope
import ru.dalretra.android.infrastructure.usercredentials.AuthProviderLauncher
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.domain.service.user.UserCredentialsError
import unnamed.AnalyticsUser
import unnamed.AuthStorage
import unnamed.Failure
import unnamed.ModelStore
import unnamed.Outcome
import unnamed.RefreshResult
import unnamed.SignInIntentContract
import unnamed.SignInResultCallback
import unnamed.Success
import unnamed.SyncManager
import unnamed.UserCredentials
import ru.dalretra.mobile.domain.service.user.UserCredentialsService
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class UserCredentialsInteractor(
    private val modelStore: ModelStore,
    private val userCredentialsService: UserCredentialsService,
    private val authStorage: AuthStorage,
    private val authProviderLauncher: AuthProviderLauncher,
    private val syncManager: SyncManager
) {
    // Link flow that was handed over to an external page and is still waiting for its result.
    private var pendingProvider: AuthenticationProvider? = null
    /**
     * While set, linkAuthProvider stays suspended until this continuation is resumed; starting
     * another external link overwrites both pending fields.
     */
    private var pendingContinuation: Continuation<Outcome<UserCredentialsError, Unit>>? = null

    suspend fun fetchUserCredentials(): RefreshResult = coroutineScope {
        val analyticsUser = AnalyticsUser(modelStore).load()
        // If the service returns no methods and nothing is signed in, the result is an empty list.
        // The fallback entry takes email, then login, then an empty string.
        val models = fetchAuthMethods(analyticsUser.email).let { list ->
            // Fall back to the method the user is currently signed in with.
            if (list.isEmpty()) authStorage.current()?.authentication?.let { authentication ->
                listOf(
                    UserCredentials(
                        authentication.provider,
                        authentication.provider.toString(),
                        authentication.email ?: authentication.login ?: ""
                    )
                )
            }.orEmpty() else list
        }
        // The email and name come from the stored analytics user, not from the fetched methods.
        RefreshResult(models, analyticsUser.email, analyticsUser.name)
    }

    suspend fun linkAuthProvider(provider: AuthenticationProvider): Outcome<UserCredentialsError, Unit> = coroutineScope {
        val signInResult: Outcome<UserCredentialsError, String> = if (provider == AuthenticationProvider.GOOGLE) {
            // The coroutine resumes only when SignInResultCallback resumes this continuation with
            // a token or an error.
            suspendCoroutine { continuation ->
                val launcher = authProviderLauncher.registryProvider().register(
                    "GoogleSignInKey",
                    SignInIntentContract(3),
                    SignInResultCallback(continuation, 12)
                )
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestIdToken("000000000000-placeholder.apps.googleusercontent.com")
                    .build()
                launcher.launch(
                    GoogleSignIn.getClient(authProviderLauncher.activityHolder.activity, options).signInIntent
                )
            }
        } else {
            // This is not an error shown to the caller but a marker that the step below uses to
            // switch to the URL-based link.
            Failure(UserCredentialsError.UNSUPPORTED_ACTION)
        }

        val linkResult: Outcome<UserCredentialsError, Unit> = when (signInResult) {
            is Failure -> {
                // Only UNSUPPORTED_ACTION leads to the external page; every other sign-in error is
                // returned unchanged.
                if (signInResult.error != UserCredentialsError.UNSUPPORTED_ACTION) {
                    Failure(signInResult.error)
                } else {
                    // The provider has no in-app sign-in, so the link is finished on an external page.
                    when (val urlResult = userCredentialsService.requestLinkUrl(provider)) {
                        is Failure -> urlResult
                        is Success -> suspendCoroutine { continuation ->
                            pendingProvider = provider
                            // Storing the continuation before opening the URL means it is already
                            // in place when the external result comes back.
                            pendingContinuation = continuation
                            authProviderLauncher.openUrl(urlResult.value)
                        }
                    }
                }
            }

            is Success -> userCredentialsService.link(provider, signInResult.value)
        }

        // The sync runs only after a successful link. A failed link is returned without syncing.
        when (linkResult) {
            is Failure -> linkResult
            is Success -> when (val syncResult = syncManager.synchronizer.sync()) {
                // A null sync result counts as success, the same as a successful sync.
                null -> Success(Unit)
                is Failure -> Failure(UserCredentialsError.NETWORK_ERROR)
                is Success -> Success(Unit)
            }
        }
    }

    suspend fun unlinkAuthProvider(provider: AuthenticationProvider): Outcome<UserCredentialsError, Unit> {
        // first throws NoSuchElementException if the provider is not in the list, including the
        // single-entry fallback from fetchUserCredentials.
        val method = fetchUserCredentials().methods.first { it.provider == provider }
        return coroutineScope { userCredentialsService.unlink(provider, method.id) }
    }

    private suspend fun fetchAuthMethods(email: String?): List<UserCredentials> =
        userCredentialsService.fetchAuthMethods(email)
}
