/*
 * Three connection-step choices; getEntries returns a Kotlin EnumEntries list created once from
 * values() when the class loads.
 */
package ru.dalretra.mobile.data.preferences;

public enum OnboardingConnectionStepVariant {
    NONE,
    CHOOSE_ENTRY_METHOD,
    CONNECTION_PROMPT;

    public static kotlin.enums.EnumEntries<OnboardingConnectionStepVariant> getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
