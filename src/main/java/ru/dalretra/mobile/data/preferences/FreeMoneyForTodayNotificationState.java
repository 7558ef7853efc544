/*
 * Three-valued notification state; getEntries exposes a Kotlin EnumEntries list created once from
 * values() during class initialization.
 */
package ru.dalretra.mobile.data.preferences;

public enum FreeMoneyForTodayNotificationState {
    ALWAYS,
    IN_MORNING,
    DISABLED;

    public static kotlin.enums.EnumEntries<FreeMoneyForTodayNotificationState> getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
