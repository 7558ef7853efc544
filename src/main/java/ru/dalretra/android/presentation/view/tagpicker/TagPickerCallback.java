/*
 * Callback with a single argument-free method that signals confirmation from the tag picker.
 */
package ru.dalretra.android.presentation.view.tagpicker;

public interface TagPickerCallback {
    void onConfirm();
}
