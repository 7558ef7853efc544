/*
 * Single callback with no arguments for calendar updates, carrying no payload.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar;

public interface PlanCalendarListener {
    void onCalendarUpdated();
}
