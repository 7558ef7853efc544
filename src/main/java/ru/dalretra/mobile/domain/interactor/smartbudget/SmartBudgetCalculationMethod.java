/*
 * Two ways the smart budget can be computed: cumulative or calculated.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SmartBudgetCalculationMethod {
    CUMULATIVE,
    CALCULATED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
