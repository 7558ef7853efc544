/*
 * Stores a country code, a currency code and two onboarding variants in the Preferences given to
 * the constructor. The country and currency getters fall back to locale-derived defaults only when
 * asked, and never save those defaults. The onboarding getters instead pick a variant from the
 * locale once, save its ordinal, and return that saved choice on later calls, so a user keeps the
 * same variant. Each save method sets one key and calls apply() right away.
 */
package ru.dalretra.mobile.data.preferences

import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.platform.RandomSource
import ru.dalretra.mobile.platform.current

class AuthPreferencesImpl(private val preferences: Preferences) : AuthPreferences {
    /**
     * An empty stored string counts as unset. With useDefault true the locale country is returned
     * instead; otherwise the stored null or empty value is passed through.
     */
    override fun getCountryCode(useDefault: Boolean): String? {
        return preferences.get<String>(KEY_COUNTRY_CODE)
                .let { if (it.isNullOrEmpty() && useDefault) fetchDefaultCountryCode() else it }
    }

    override fun getCurrencyCode(useDefault: Boolean): String? {
        return preferences.get<String>(KEY_CURRENCY_CODE)
                .let { if (it.isNullOrEmpty() && useDefault) fetchDefaultCurrencyCode() else it }
    }

    /**
     * Ordinals outside values().indices are dropped, for example a stored 7 when fewer than eight
     * variants exist. A new locale-based variant is then computed and saved.
     */
    override fun getOnboardingConnectionStepVariant(): OnboardingConnectionStepVariant =
        preferences.get<Int>(KEY_ONBOARDING_CONNECTION_VARIANT)
                ?.takeIf { it in OnboardingConnectionStepVariant.values().indices }
                ?.let { OnboardingConnectionStepVariant.values()[it] }
                ?: fetchOnboardingConnectionStepVariant()
                        .also { saveOnboardingConnectionStepVariant(it) }

    override fun getOnboardingVariant(): OnboardingVariant =
        preferences.get<Int>(KEY_ONBOARDING_VARIANT)
                ?.takeIf { it in OnboardingVariant.values().indices }
                ?.let { OnboardingVariant.values()[it] }
                ?: fetchOnboardingVariant()
                        .also { saveOnboardingVariant(it) }

    override fun saveCountryCode(code: String) {
        preferences.set(KEY_COUNTRY_CODE, code)
        preferences.apply()
    }

    override fun saveCurrencyCode(code: String) {
        preferences.set(KEY_CURRENCY_CODE, code)
        preferences.apply()
    }

    override fun saveOnboardingConnectionStepVariant(variant: OnboardingConnectionStepVariant) {
        preferences.set(KEY_ONBOARDING_CONNECTION_VARIANT, variant.ordinal)
        preferences.apply()
    }

    override fun saveOnboardingVariant(variant: OnboardingVariant) {
        preferences.set(KEY_ONBOARDING_VARIANT, variant.ordinal)
        preferences.apply()
    }

    private fun fetchDefaultCountryCode(): String? {
        return Locale.current().country
    }

    private fun fetchDefaultCurrencyCode(): String? {
        // Currency.getInstance throws for a locale whose country has no ISO currency, such as a
        // language-only locale, and runCatching turns that into null.
        return runCatching { java.util.Currency.getInstance(java.util.Locale.getDefault()).currencyCode }.getOrNull()
    }

    private fun fetchOnboardingConnectionStepVariant(): OnboardingConnectionStepVariant {
        return when (Locale.current().country) {
            "RU",
            "PL" -> OnboardingConnectionStepVariant.CHOOSE_ENTRY_METHOD
            else -> OnboardingConnectionStepVariant.NONE
        }
    }

    private fun fetchOnboardingVariant(): OnboardingVariant {
        // The random index is always 1 or 2: a draw of 7 gives 7 % 2 + 1 = 2, and a draw of 4
        // gives 1. So index 0 is never chosen for RU, and values() must hold at least three
        // constants.
        return when (Locale.current().country) {
            // Picks one of the two variants that follow None at random
            "RU" -> OnboardingVariant.values()[RandomSource.INSTANCE.nextInt(Int.MAX_VALUE) % 2 + 1]
            else -> OnboardingVariant.None
        }
    }

    companion object {
        private const val KEY_COUNTRY_CODE = "COUNTRY_CODE"
        private const val KEY_CURRENCY_CODE = "CURRENCY_CODE"
        private const val KEY_ONBOARDING_CONNECTION_VARIANT = "ONBOARDING_CONNECTION_VARIANT"
        private const val KEY_ONBOARDING_VARIANT = "ONBOARDING_VARIANT"
    }
}
