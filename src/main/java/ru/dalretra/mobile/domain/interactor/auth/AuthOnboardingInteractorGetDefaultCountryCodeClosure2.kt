/*
 * Suspending function object that reads the stored country code with the default fallback enabled
 * and returns an empty string when the result is null.
 */
package ru.dalretra.mobile.domain.interactor.auth

import kotlinx.coroutines.CoroutineScope

internal class AuthOnboardingInteractorGetDefaultCountryCodeClosure2(
        private val interactor: AuthOnboardingInteractor
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String =
            interactor.preferencesHolder.getCountryCode(withDefaultFallback = true).orEmpty()
}
