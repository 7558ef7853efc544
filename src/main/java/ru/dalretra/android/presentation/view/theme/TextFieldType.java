package ru.dalretra.android.presentation.view.theme;

/**
 * Only one field type exists so far; switches over it have a single branch.
 */
public enum TextFieldType {
    Filled;

    private static final /* synthetic */ ic.a_2 $ENTRIES = kotlin.enums.a_2.a(values());
}
