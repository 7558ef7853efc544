/*
 * Wraps a no-argument callback; each invoke calls onScrollDown once and adds nothing else.
 */
package ru.dalretra.android.presentation.view.plan.calendar

internal class PlanningScreenPlanCalendarScreenClosure3x1x2x1x1x1(
    private val onScrollDown: Function0<Unit>
) : Function0<Unit> {
    fun scrollDown() {
        onScrollDown.invoke()
    }

    override fun invoke() {
        scrollDown()
    }
}
