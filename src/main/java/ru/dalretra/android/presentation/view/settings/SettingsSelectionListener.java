/*
 * Callback that receives the integer position of a selected settings entry.
 */
package ru.dalretra.android.presentation.view.settings;

public interface SettingsSelectionListener {
    public void onSelected(int position);
}
