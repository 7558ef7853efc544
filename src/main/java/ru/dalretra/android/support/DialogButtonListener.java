package ru.dalretra.android.support;

/**
 * Handlers for the two buttons of a confirmation dialog.
 */
public interface DialogButtonListener {
    void onNegative();

    void onPositive();
}
