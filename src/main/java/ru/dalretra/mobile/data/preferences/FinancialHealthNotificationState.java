/*
 * Three-valued notification state; getEntries returns a Kotlin EnumEntries list built once from
 * values() at class load.
 */
package ru.dalretra.mobile.data.preferences;

public enum FinancialHealthNotificationState {
    ENABLED,
    ON_EXCESS,
    DISABLED;

    public static kotlin.enums.EnumEntries<FinancialHealthNotificationState> getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
