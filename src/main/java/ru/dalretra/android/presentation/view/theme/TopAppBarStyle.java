package ru.dalretra.android.presentation.view.theme;

/**
 * Top app bar layouts, listed from the most compact to the tallest.
 */
public enum TopAppBarStyle {
    Small,
    CenterAligned,
    Medium,
    Large;

    private static final /* synthetic */ kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
