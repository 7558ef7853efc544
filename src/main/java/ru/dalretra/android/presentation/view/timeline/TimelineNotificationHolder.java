/*
 * Lets a component accept the listener for pending balance difference callbacks.
 */
package ru.dalretra.android.presentation.view.timeline;

public interface TimelineNotificationHolder {
    void setNotificationListener(PendingBalanceDiffListener listener);
}
