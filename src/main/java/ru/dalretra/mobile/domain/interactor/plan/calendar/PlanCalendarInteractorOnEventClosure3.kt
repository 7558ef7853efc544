/*
 * Returns a new PlanCalendarCache on each invocation, as a no-argument factory.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

internal object PlanCalendarInteractorOnEventClosure3 : () -> PlanCalendarCache {
    override fun invoke(): PlanCalendarCache = PlanCalendarCache()
}
