/*
 * Four subscription states, with an entries list built once from values() when the class
 * initializes.
 */
package ru.dalretra.mobile.domain.interactor.plugin;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UserSubscriptionState {
    FREE,
    TRIAL,
    PAID,
    ENDLESS;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
