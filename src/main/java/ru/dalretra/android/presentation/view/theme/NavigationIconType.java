/*
 * Public choice of navigation icon: none, back or close.
 */
package ru.dalretra.android.presentation.view.theme;

public enum NavigationIconType {
    None,
    Back,
    Close;
}
