package ru.dalretra.android.presentation.view.theme;

/**
 * Two-state flag for expandable content; no other states exist.
 */
public enum States {
    Expanded,
    Collapsed;

    private static final /* synthetic */ ic.a_2 $ENTRIES = kotlin.enums.a_2.a(values());
}
