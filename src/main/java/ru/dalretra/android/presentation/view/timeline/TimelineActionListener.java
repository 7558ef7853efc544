/*
 * Two argument-free callbacks, one for dismissing and one for confirming.
 */
package ru.dalretra.android.presentation.view.timeline;

public interface TimelineActionListener {

    void onDismiss();

    void onConfirm();
}
