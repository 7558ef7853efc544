/*
 * Selects FACT or PLAN for copyBudgets and onCopyAction; entries wraps values() as Kotlin
 * EnumEntries.
 */
package ru.dalretra.android.viper.modules.budget;

import kotlin.enums.EnumEntriesKt;

public enum BudgetCopyAction {
    FACT,
    PLAN;

    private static final kotlin.enums.EnumEntries<BudgetCopyAction> entries = EnumEntriesKt.enumEntries(values());
}
