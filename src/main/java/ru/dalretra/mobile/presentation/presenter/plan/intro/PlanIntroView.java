/*
 * A single call that shows the plan introduction and takes no data.
 */
package ru.dalretra.mobile.presentation.presenter.plan.intro;

public interface PlanIntroView {
    void showIntro();
}
