/*
 * Sets when a summary header is shown: always, never, or only when it is not empty.
 */
package ru.dalretra.mobile.domain.service.transactions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SummaryHeaderConditions {
    ALWAYS,
    NEVER,
    IF_NOT_EMPTY;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
