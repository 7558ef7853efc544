/*
 * Public two-valued state: expanded or collapsed.
 */
package ru.dalretra.android.presentation.view.theme;

public enum States {
    Expanded,
    Collapsed;
}
