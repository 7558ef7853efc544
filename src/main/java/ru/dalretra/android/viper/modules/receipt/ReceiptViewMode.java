/*
 * Receipt screen modes VIEW, CHOOSE and SPLIT; entries wraps values() as Kotlin EnumEntries.
 */
package ru.dalretra.android.viper.modules.receipt;

import kotlin.enums.EnumEntriesKt;

public enum ReceiptViewMode {
    VIEW,
    CHOOSE,
    SPLIT;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
