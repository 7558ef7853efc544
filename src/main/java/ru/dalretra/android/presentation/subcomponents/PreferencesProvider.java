package ru.dalretra.android.presentation.subcomponents;

import onboarding.OnboardingStore;

import ru.dalretra.mobile.data.Preferences;

/**
 * Despite its name, this supplies an OnboardingStore, not Preferences; the Preferences are only
 * the input the module builds the store from.
 */
public final class PreferencesProvider implements dc.a_2 {
    private final OnboardingComponent module;

    private final dc.a_2 preferencesProvider;

    public PreferencesProvider(OnboardingComponent module,
            dc.a_2 preferencesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
    }

    public static PreferencesProvider create(OnboardingComponent module,
            dc.a_2 preferencesProvider) {
        return new PreferencesProvider(module, preferencesProvider);
    }

    public static OnboardingStore providePreferences(OnboardingComponent module, Preferences preferences) {
        return gb.c_2.d(module.createOnboardingStore(preferences));
    }

    @Override
    public OnboardingStore get() {
        return providePreferences(module, (Preferences) preferencesProvider.get());
    }
}
