package ru.dalretra.android.presentation.view.theme;

/**
 * Only one field type exists so far; switches over it have a single branch.
 */
public enum TextFieldType {
    Filled;

    private static final /* synthetic */ kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
