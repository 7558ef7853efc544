/*
 * Suspending function object that resolves a currency code, preferring the value stored under
 * CURRENCY_CODE and otherwise taking the currency of the current locale.
 */
package ru.dalretra.mobile.domain.interactor.auth

import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope
import unnamed.LocaleProvider

internal class AuthOnboardingInteractorGetDefaultCurrencyCodeClosure2(
        private val interactor: AuthOnboardingInteractor
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        // A null value and an empty string both count as missing, so an empty string saved earlier
        // also leads to the locale fallback.
        val currencyCode = interactor.preferencesHolder.preferences.get("CURRENCY_CODE") as String?
        if (!currencyCode.isNullOrEmpty()) {
            return currencyCode
        }
        // No saved currency: fall back to the currency of the current locale
        val locale = LocaleProvider.current.get().locale
        return NumberFormat.getCurrencyInstance(locale).currency.currencyCode
    }
}
