/*
 * The three plan row groups, Tag, Transfer and Unplanned, with their constants also held as Kotlin
 * EnumEntries.
 */
package ru.dalretra.mobile.domain.service.plan;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlanRowsGroup {
    Tag,
    Transfer,
    Unplanned;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
