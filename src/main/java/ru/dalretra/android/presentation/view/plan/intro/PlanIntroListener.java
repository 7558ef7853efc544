/*
 * Single callback that reports the new enabled state as a boolean.
 */
package ru.dalretra.android.presentation.view.plan.intro;

public interface PlanIntroListener {

    void onEnabledChanged(boolean isEnabled);
}
