/*
 * Completes a waiting continuation with a Left holding Idle when no url is given, or otherwise
 * with the auth service's deleteAccount result for the url.
 */
package ru.dalretra.mobile.domain.interactor.auth

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.auth.AuthState
import ru.dalretra.mobile.domain.service.auth.Session2
import ru.dalretra.mobile.util.Either

// Resolves the suspended web view callback with the auth service's answer for the given url.
internal class AuthInteractorOnWebViewCallbackClosure(
    private val continuation: Continuation<Either<AuthState, Session2>>?,
    private val url: String?,
    private val interactor: AuthInteractor
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no continuation there is no caller to resume, so the service is never called.
        val continuation = continuation ?: return
        val result = if (url == null) {
            // A missing url is answered on the Left side without touching the service.
            Either.Left(AuthState.Idle)
        } else {
            interactor.authService.deleteAccount(url = url)
        }
        continuation.resume(result)
    }
}
