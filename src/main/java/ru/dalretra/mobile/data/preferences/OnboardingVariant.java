/*
 * Three onboarding choices; getEntries returns a Kotlin EnumEntries list built once from values()
 * at class load.
 */
package ru.dalretra.mobile.data.preferences;

public enum OnboardingVariant {
    None,
    RegisterFirst,
    ValueFirst;

    public static kotlin.enums.EnumEntries<OnboardingVariant> getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
