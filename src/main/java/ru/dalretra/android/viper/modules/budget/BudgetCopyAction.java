package ru.dalretra.android.viper.modules.budget;

import kotlin.enums.EnumEntriesKt;

/**
 * Which side of a budget is copied: the actual figures or the planned ones.
 */
public enum BudgetCopyAction {
    FACT,
    PLAN;

    private static final ic.a_2 entries = EnumEntriesKt.enumEntries(values());
}
