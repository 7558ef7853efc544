/*
 * Package-private enum with three phases: focused, unfocused and empty, unfocused with content.
 */
package ru.dalretra.android.presentation.view.theme;

enum InputPhase {
    Focused,
    UnfocusedEmpty,
    UnfocusedNotEmpty;
}
