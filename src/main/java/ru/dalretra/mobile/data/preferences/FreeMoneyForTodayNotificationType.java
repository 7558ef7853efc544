/*
 * Two-valued notification type; getEntries returns a Kotlin EnumEntries list built once from
 * values() at class load.
 */
package ru.dalretra.mobile.data.preferences;

public enum FreeMoneyForTodayNotificationType {
    DAY,
    MONTH;

    public static kotlin.enums.EnumEntries<FreeMoneyForTodayNotificationType> getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
