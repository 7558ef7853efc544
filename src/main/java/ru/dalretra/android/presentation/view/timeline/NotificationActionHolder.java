/*
 * Lets a component accept the listener that receives notification action callbacks.
 */
package ru.dalretra.android.presentation.view.timeline;

public interface NotificationActionHolder {
    void setActionHandler(NotificationActionListener listener);
}
