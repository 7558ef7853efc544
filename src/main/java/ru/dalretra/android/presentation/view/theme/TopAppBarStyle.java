/*
 * Four top app bar layouts: small, center-aligned, medium and large.
 */
package ru.dalretra.android.presentation.view.theme;

public enum TopAppBarStyle {
    Small,
    CenterAligned,
    Medium,
    Large;
}
