/*
 * Suspending function object that saves the chosen app usage purposes as one comma-separated
 * string of lowercased names under PURPOSES, then calls apply.
 */
package ru.dalretra.mobile.domain.interactor.auth

import kotlinx.coroutines.CoroutineScope

internal class AuthOnboardingInteractorSaveSelectedAppUsagePurposesClosure2(
        private val interactor: AuthOnboardingInteractor,
        private val purposes: List<AppUsagePurpose>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val preferencesHolder = interactor.preferencesHolder
        // For example, names WORK and TRAVEL become work,travel once joined below, and an empty
        // list is stored as an empty string.
        val names = purposes.map { it.name.lowercase() }
        val preferences = preferencesHolder.preferences
        preferences.put(names.joinToString(separator = ","), "PURPOSES")
        preferences.apply()
    }
}
