/*
 * Lets a component accept the listener for timeline item clicks and long clicks.
 */
package ru.dalretra.android.presentation.view.timeline;

public interface TimelineListenerSource {
    void setListener(TimelineItemListener listener);
}
