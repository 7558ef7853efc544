package ru.dalretra.mobile.platform;

/**
 * When a sign is shown on formatted numbers; EXCEPT_ZERO leaves zero unsigned.
 */
public enum SignDisplay {
    NEVER,
    AUTO,
    EXCEPT_ZERO;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(SignDisplay.values());
}
