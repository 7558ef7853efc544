package ru.dalretra.android.presentation.view.theme;

/**
 * Top app bar layouts, listed from the most compact to the tallest.
 */
public enum TopAppBarStyle {
    Small,
    CenterAligned,
    Medium,
    Large;

    private static final /* synthetic */ ic.a_2 $ENTRIES = kotlin.enums.a_2.a(values());
}
