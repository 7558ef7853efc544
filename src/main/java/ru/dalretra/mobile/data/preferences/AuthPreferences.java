/*
 * Reads and saves the country code, the currency code and the two onboarding variants. Both code
 * getters take a boolean convertRussianToUkrainian argument.
 */
package ru.dalretra.mobile.data.preferences;

public interface AuthPreferences {

    String getCountryCode(boolean convertRussianToUkrainian);

    void saveCountryCode(String countryCode);

    String getCurrencyCode(boolean convertRussianToUkrainian);

    void saveCurrencyCode(String currencyCode);

    OnboardingVariant getOnboardingVariant();

    void saveOnboardingVariant(OnboardingVariant onboardingVariant);

    OnboardingConnectionStepVariant getOnboardingConnectionStepVariant();

    void saveOnboardingConnectionStepVariant(
            OnboardingConnectionStepVariant onboardingConnectionStepVariant
    );
}
