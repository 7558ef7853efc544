package ru.dalretra.android.presentation.view.theme;

/**
 * Which icon a top bar shows in its navigation slot; None leaves the slot empty.
 */
public enum NavigationIconType {
    None,
    Back,
    Close;

    private static final /* synthetic */ ic.a_2 $ENTRIES = kotlin.enums.a_2.a(values());
}
