/*
 * Lists two plan modes and keeps a Kotlin EnumEntries view of them, built once from values() when
 * the enum loads.
 */
package ru.dalretra.mobile.presentation.presenter.plan.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlanMode {
    BALANCE_EXPENSES(),
    INCOMES_EXPENSES();

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
