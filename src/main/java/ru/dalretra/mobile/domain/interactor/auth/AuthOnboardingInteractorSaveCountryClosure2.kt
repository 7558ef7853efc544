/*
 * Suspending function object that writes the given country code to the interactor's preferences
 * under COUNTRY_CODE and then calls apply on them.
 */
package ru.dalretra.mobile.domain.interactor.auth

import kotlinx.coroutines.CoroutineScope

internal class AuthOnboardingInteractorSaveCountryClosure2(
        private val interactor: AuthOnboardingInteractor,
        private val countryCode: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val preferencesHolder = interactor.preferencesHolder
        // A null country code throws NullPointerException here, before anything is put into the
        // preferences.
        val code = countryCode!!
        val preferences = preferencesHolder.preferences
        preferences.put(code, "COUNTRY_CODE")
        preferences.apply()
    }
}
