package ru.dalretra.mobile.domain.service.transactions.moneyobjects;

/**
 * Which side of a debt an item is on.
 */
public enum DebtType {
    LOAN,
    DEBT;

    /**
     * Backs the Kotlin entries list in declaration order.
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(DebtType.values());
}
