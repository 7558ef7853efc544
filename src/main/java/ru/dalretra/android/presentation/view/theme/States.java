package ru.dalretra.android.presentation.view.theme;

/**
 * Two-state flag for expandable content; no other states exist.
 */
public enum States {
    Expanded,
    Collapsed;

    private static final /* synthetic */ kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
