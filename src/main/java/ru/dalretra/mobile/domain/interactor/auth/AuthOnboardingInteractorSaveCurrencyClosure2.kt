/*
 * Suspending function object that stores the given currency code under CURRENCY_CODE, the key the
 * default-currency closure checks first, then calls apply.
 */
package ru.dalretra.mobile.domain.interactor.auth

import kotlinx.coroutines.CoroutineScope

internal class AuthOnboardingInteractorSaveCurrencyClosure2(
        private val interactor: AuthOnboardingInteractor,
        private val currencyCode: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val preferencesHolder = interactor.preferencesHolder
        // A null currency code throws NullPointerException here, so nothing is written.
        val code = currencyCode!!
        val preferences = preferencesHolder.preferences
        preferences.put(code, "CURRENCY_CODE")
        preferences.apply()
    }
}
