package ru.dalretra.mobile.data.preferences;

/**
 * Describes when the free-money-for-today notification is shown.
 */
public enum FreeMoneyForTodayNotificationState {
    ALWAYS,
    IN_MORNING,
    DISABLED;

    /**
     * Returns the constants in the order they are declared.
     */
    public static ic.EnumEntries<FreeMoneyForTodayNotificationState> getEntries() {
        return $ENTRIES;
    }

    private static final ic.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
