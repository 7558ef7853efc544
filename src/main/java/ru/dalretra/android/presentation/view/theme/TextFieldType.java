/*
 * Enum with a single constant, Filled, so only one field type exists.
 */
package ru.dalretra.android.presentation.view.theme;

public enum TextFieldType {
    Filled;
}
