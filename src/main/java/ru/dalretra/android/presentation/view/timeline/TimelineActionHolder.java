/*
 * Lets a component accept the listener for dismiss and confirm actions.
 */
package ru.dalretra.android.presentation.view.timeline;

public interface TimelineActionHolder {
    void setActionListener(TimelineActionListener listener);
}
