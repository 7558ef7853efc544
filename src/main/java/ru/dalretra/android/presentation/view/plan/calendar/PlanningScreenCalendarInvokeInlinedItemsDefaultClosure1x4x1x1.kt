/*
 * Returns null for every argument, whatever item it receives.
 */
package ru.dalretra.android.presentation.view.plan.calendar

object PlanningScreenCalendarInvokeInlinedItemsDefaultClosure1x4x1x1 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
