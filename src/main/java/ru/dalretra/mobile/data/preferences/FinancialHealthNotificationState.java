package ru.dalretra.mobile.data.preferences;

/**
 * Describes when financial-health notifications are sent.
 */
public enum FinancialHealthNotificationState {
    ENABLED,
    ON_EXCESS,
    DISABLED;

    /**
     * Returns the constants in the order they are declared.
     */
    public static ic.EnumEntries<FinancialHealthNotificationState> getEntries() {
        return $ENTRIES;
    }

    private static final ic.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
