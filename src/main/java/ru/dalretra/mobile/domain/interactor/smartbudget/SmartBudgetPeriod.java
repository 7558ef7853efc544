/*
 * Granularity of the smart budget: a whole month or a single day.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SmartBudgetPeriod {
    MONTH,
    DAY;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
