/*
 * Yields an OnboardingStore. get() resolves a Preferences from preferencesProvider and passes it
 * to OnboardingComponent.createOnboardingStore through the static providePreferences. Each call
 * repeats both steps and nothing is kept between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import onboarding.OnboardingStore;

import ru.dalretra.mobile.data.Preferences;

public final class PreferencesProvider implements javax.inject.Provider {
    private final OnboardingComponent module;

    private final javax.inject.Provider preferencesProvider;

    public PreferencesProvider(OnboardingComponent module,
            javax.inject.Provider preferencesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
    }

    public static PreferencesProvider create(OnboardingComponent module,
            javax.inject.Provider preferencesProvider) {
        return new PreferencesProvider(module, preferencesProvider);
    }

    public static OnboardingStore providePreferences(OnboardingComponent module, Preferences preferences) {
        // A null OnboardingStore from the module raises a NullPointerException instead of being
        // returned.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createOnboardingStore(preferences));
    }

    @Override
    public OnboardingStore get() {
        return providePreferences(module, (Preferences) preferencesProvider.get());
    }
}
